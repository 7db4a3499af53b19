/*
 * An IllegalStateException whose getMessage returns text built once, in the constructor, from the
 * call's string form. super() receives no message.
 */
package app.call;

import io.ktor.client.call.HttpClientCall;

public final class DoubleReceiveException extends IllegalStateException {
    private final String message;

    public DoubleReceiveException(HttpClientCall call) {
        super();

        message = "Response already received: " + call;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
