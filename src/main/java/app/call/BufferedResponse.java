/*
 * Copies status, version, request and response times, headers and coroutine context from an
 * existing response once, in the constructor, and then serves them through its overridden getters.
 * The body is built from a byte array, and c0 returns the owning BufferedCall. Nothing reads
 * origin after construction.
 */
package app.call;

import ha.a2_2;
import ha.z_2;

import m7.k_2;
import m7.u_2;
import m7.v_2;

/**
 * A response that copies the original response's data and serves the body from memory.
 */
public final class BufferedResponse extends j7.c_2 {
    private final app.call.BufferedCall call;
    private final z_2 callJob;
    private final v_2 status;
    private final u_2 version;
    private final z7.b_2 requestTime;
    private final z7.b_2 responseTime;
    private final k_2 headers;
    private final n9.g_2 coroutineContext;
    private final io.ktor.utils.io.f_2 content;


    @Override
    public io.ktor.utils.io.f_2 a() {
        return this.content;
    }

    @Override
    public z7.b_2 c() {
        return this.requestTime;
    }

    @Override
    public z7.b_2 d() {
        return this.responseTime;
    }

    @Override
    public n9.g_2 e() {
        return this.coroutineContext;
    }

    @Override
    public v_2 f() {
        return this.status;
    }

    @Override
    public u_2 g() {
        return this.version;
    }

    @Override
    public k_2 getHeaders() {
        return this.headers;
    }

    @Override
    public app.call.BufferedCall c0() {
        return this.call;
    }

    public BufferedResponse(app.call.BufferedCall call, byte[] body, j7.c_2 origin) {
        super();
        this.call = call;
        // The result of a2_2.b(null, 1, null) is kept as callJob and is combined into this
        // response's coroutine context below.
        this.callJob = a2_2.b(null, 1, null);
        this.status = origin.f();
        this.version = origin.g();
        this.requestTime = origin.c();
        this.responseTime = origin.d();
        this.headers = origin.getHeaders();
        // The context is origin.e() passed through N with callJob. It is built once here, so e()
        // returns this same object every time.
        this.coroutineContext = origin.e().N(this.callJob);
        // content is built once from body, so a() returns the same object on each call.
        this.content = io.ktor.utils.io.d_2.a(body);
    }
}
