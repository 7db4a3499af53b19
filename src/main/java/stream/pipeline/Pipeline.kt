package stream.pipeline

import kotlin.coroutines.CoroutineContext
import network.Connection
import network.Socket

object Pipeline {

    // Secures the connection's socket with the given configuration; on failure the reader is
    // cancelled, the writer and the socket are closed and the error is rethrown
    @JvmStatic
    suspend fun pump(
        pipe: Connection,
        notifyContext: CoroutineContext,
        bottom: PickerBottomBinding,
    ): Socket {
        // Catches every Throwable, cancellation included, so the connection is torn down on any
        // failure before the error reaches the caller.
        try {
            return pipe.socket
                .secure(
                    pipe.reader,
                    pipe.writer,
                    bottom,
                    notifyContext,
                )
        } catch (t: Throwable) {
            pipe.reader.h(t)
            pipe.writer.d(t)
            pipe.socket.close()
            throw t
        }
    }

    // Builds the configuration from the given block, then delegates to the overload above
    @JvmStatic
    suspend fun pump(
        pipe: Connection,
        notifyContext: CoroutineContext,
        configure: (PickerTopBinding) -> Unit,
    ): Socket {
        // The block runs before any socket work, so an exception thrown by it leaves the
        // connection untouched.
        val bottom: PickerBottomBinding = PickerTopBinding()
            .apply(configure)
            .build()

        return pump(pipe, notifyContext, bottom)
    }
}
