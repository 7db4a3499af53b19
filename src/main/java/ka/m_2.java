/*
 * Factory for j_2 instances backed by l_2, plus two shared named h0_2 sentinels. A null start
 * value is replaced by la.h_2.a before wrapping.
 */
package ka;

import ma.h0_2;

public abstract class m_2 {
    private static final h0_2 a = new h0_2("NONE");
    private static final h0_2 b = new h0_2("PENDING");

    public static final j_2 a(Object value) {
        return new l_2(value == null ? la.h_2.a : value);
    }

    public static final h0_2 b() {
        return a;
    }

    public static final h0_2 c() {
        return b;
    }
}
