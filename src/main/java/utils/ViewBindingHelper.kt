package utils

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** A fragment's view binding, bound to its current view on first use and again for a new view. */
object ViewBindingHelper {
    fun <T : ViewBinding> viewBinding(fragment: Fragment, bind: (View) -> T) =
        object : ReadOnlyProperty<Fragment, T> {
            private var binding: T? = null

            override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
                val view = fragment.requireView()
                binding?.let { if (it.root === view) return it }
                return bind(view).also { binding = it }
            }
        }
}
