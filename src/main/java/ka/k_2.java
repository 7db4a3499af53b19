/*
 * Adapts a block into a source: the block is invoked with the collector and continuation. Every
 * result except the o9.b_2.c() marker becomes x_2.a.
 */
package ka;

import j9.x_2;

import v9.p_2;

final class k_2 extends a_2 {
    private final p_2 a;

    public k_2(p_2 block) {
        this.a = block;
    }

    @Override
    public Object a(c_2 collector, n9.d_2 continuation) {
        Object result = a.invoke(collector, continuation);
        // Pass the suspension marker through unchanged
        if (result == o9.b_2.c()) {
            return result;
        }
        return x_2.a;
    }
}
