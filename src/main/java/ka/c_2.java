/*
 * Contract with one method that takes a value and a continuation and returns an Object.
 */
package ka;

public interface c_2 {
    Object a(Object value, n9.d_2 continuation);
}
