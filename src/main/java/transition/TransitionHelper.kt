package transition

import android.content.Context
import androidx.annotation.TransitionRes
import androidx.transition.Transition
import androidx.transition.TransitionInflater

/** Reads the screens' transitions from res/transition. */
class TransitionHelper private constructor(private val context: Context) {
    fun inflate(@TransitionRes id: Int): Transition = TransitionInflater.from(context).inflateTransition(id)

    companion object {
        fun from(context: Context) = TransitionHelper(context)
    }
}
