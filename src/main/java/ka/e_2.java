/*
 * Wraps a block in a k_2, so the block serves as a b_2 source.
 */
package ka;

import v9.p_2;

abstract class e_2 {
    public static final b_2 a(p_2 block) {
        return new k_2(block);
    }
}
