/*
 * Static entry points, each forwarding to one package helper. e turns a block into a source via
 * e_2. b runs a source into a collector through f_2, which calls c on the collector before the
 * source starts.
 */
package ka;

import v9.p_2;

public abstract class d_2 {
    public static final b_2 a(b_2 source, p_2 action) {
        return h_2.a(source, action);
    }

    public static final Object b(c_2 collector, b_2 source, n9.d_2 continuation) {
        return f_2.a(collector, source, continuation);
    }

    public static final void c(c_2 collector) {
        g_2.a(collector);
    }

    public static final Object d(b_2 source, n9.d_2 continuation) {
        return i_2.a(source, continuation);
    }

    public static final b_2 e(p_2 block) {
        return e_2.a(block);
    }
}
