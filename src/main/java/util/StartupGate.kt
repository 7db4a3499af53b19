package util

import android.os.Looper

/** Runs the start-up work once the main thread has finished what it is doing now. */
class StartupGate {
    fun whenReady(action: () -> Unit) {
        Looper.myQueue().addIdleHandler {
            action()
            false
        }
    }
}
