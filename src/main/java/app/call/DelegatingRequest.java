/*
 * Wraps a request so that I, S, e, getAttributes and getHeaders read from origin each time they
 * are called, while c0 reports the BufferedCall that owns the wrapper. Values are forwarded live,
 * unlike BufferedResponse, which copies them.
 */
package app.call;

import m7.k_2;
import m7.p0_2;
import m7.t_2;

/**
 * A request that forwards to the original request but belongs to the buffered call.
 */
public final class DelegatingRequest implements i7.b_2 {
    private final app.call.BufferedCall call;
    private final i7.b_2 origin;

    @Override
    public p0_2 I() {
        return this.origin.I();
    }

    @Override
    public t_2 S() {
        return this.origin.S();
    }

    @Override
    public app.call.BufferedCall c0() {
        // Returns the owning call rather than origin.c0(), so code that reaches the call through
        // the request finds the buffered one.
        return this.call;
    }

    @Override
    public n9.g_2 e() {
        return this.origin.e();
    }

    @Override
    public w7.b_2 getAttributes() {
        return this.origin.getAttributes();
    }

    @Override
    public k_2 getHeaders() {
        return this.origin.getHeaders();
    }

    public DelegatingRequest(app.call.BufferedCall call, i7.b_2 origin) {
        this.call = call;
        this.origin = origin;
    }
}
