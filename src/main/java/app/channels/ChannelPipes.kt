package app.channels

import http.RequestData
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.copyAndClose
import io.ktor.utils.io.writer
import kotlinx.coroutines.CoroutineScope
import platform.PlatformFlags

/**
 * Routes the given channel through a request-bound channel that is filled by a
 * writer coroutine in this scope. The channel is returned unchanged when
 * [PlatformFlags.passthrough] is set.
 */
fun CoroutineScope.wrapInput(input: ByteReadChannel, request: RequestData): ByteReadChannel {
    // When passthrough is set, the caller gets the original channel and no copying coroutine is
    // started.
    if (PlatformFlags.passthrough) return input
    val mapped = RequestErrorHandler.attachTimeoutMapping(request)
    writer(channel = mapped) {
        try {
            input.copyAndClose(mapped)
        } catch (cause: Throwable) {
            // A failed copy cancels the source with the same cause, so its producer is not left
            // waiting.
            input.cancel(cause)
        }
    }
    return mapped
}

/**
 * Mirrors wrapInput for the outgoing direction and returns the output unchanged under passthrough.
 */
fun CoroutineScope.wrapOutput(output: ByteWriteChannel, request: RequestData): ByteWriteChannel {
    if (PlatformFlags.passthrough) return output
    val mapped = RequestErrorHandler.attachTimeoutMapping(request)
    writer(channel = mapped) {
        try {
            mapped.copyAndClose(output)
        } catch (cause: Throwable) {
            mapped.close(cause)
        }
    }
    return mapped
}
