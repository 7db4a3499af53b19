/*
 * Contract for a source with one method that takes a collector and a continuation and returns an
 * Object.
 */
package ka;

public interface b_2 {
    Object b(c_2 collector, n9.d_2 continuation);
}
