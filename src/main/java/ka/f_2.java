/*
 * Calls d_2.c on the collector, then lets the source run against it. Any result other than
 * o9.b_2.c() is replaced by x_2.a.
 */
package ka;

import j9.x_2;

abstract class f_2 {
    public static final Object a(c_2 collector, b_2 source, n9.d_2 continuation) {
        d_2.c(collector);
        Object result = source.b(collector, continuation);
        // Pass the suspension marker through unchanged
        if (result == o9.b_2.c()) {
            return result;
        }
        return x_2.a;
    }
}
