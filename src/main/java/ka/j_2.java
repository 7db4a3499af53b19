/*
 * Combines the source and collector contracts with a readable and writable value.
 */
package ka;

public interface j_2 extends b_2, c_2 {
    Object getValue();

    void setValue(Object value);
}
