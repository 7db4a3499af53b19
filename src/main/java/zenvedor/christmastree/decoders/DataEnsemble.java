/*
 * Pairs an id with parsed instructions. Decrypt uses -1 for the bundled myw data and the res
 * number for per-res data. The instructions can be swapped after construction through the setter.
 */
package zenvedor.christmastree.decoders;

public final class DataEnsemble {
    private final int id;
    private InstructionsPojo instructions;

    public DataEnsemble(int id, InstructionsPojo instructionsPojo) {
        this.id = id;
        this.instructions = instructionsPojo;
    }

    public final int getId() {
        return this.id;
    }

    public final InstructionsPojo getInstructions() {
        return this.instructions;
    }

    public final void setInstructions(InstructionsPojo instructionsPojo) {
        this.instructions = instructionsPojo;
    }
}
