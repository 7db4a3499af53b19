/*
 * Reads the whole remaining response body into a byte array and returns a BufferedCall carrying it
 * with the original status, headers and response.
 */
package app.call

import io.ktor.utils.io.core.readBytes

internal suspend fun RawResponse.fetchResponse(): BufferedCall {
    val buffer = response.body.readRemaining().readBytes()
    return BufferedCall(
        status,
        headers,
        response,
        buffer
    )
}
