/*
 * Builds a call whose response body is a byte array held in memory. The constructor wraps the
 * given request and response in DelegatingRequest and BufferedResponse, both pointing back to this
 * call, and passes them to j and k.
 */
package app.call;

import app.call.b_2;

/**
 * A client's call. Holds all request/response data.
 */
public final class BufferedCall extends b_2 {

    private final byte[] bodyBytes;
    private final boolean complete;

    @Override
    protected boolean c() {
        return this.complete;
    }

    @Override
    protected Object h(n9.d_2 continuation) {
        // The continuation is not used; each call hands the same bodyBytes array to d_2.a and
        // returns its result.
        return io.ktor.utils.io.d_2.a(this.bodyBytes);
    }

    public BufferedCall(a7.a_2 client, i7.b_2 request, j7.c_2 response, byte[] responseBody) {
        super(client);

        this.bodyBytes = responseBody;
        this.j(new DelegatingRequest(this, request));
        this.k(new BufferedResponse(this, responseBody, response));
        this.complete = true;
    }
}
