package photopicker

import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import app.billing.AppPrefs
import valsaVio.customs.ImageButtonView
import valsaVio.customs.SpaceBarPickerPhotoBackground
import valsaVio.simpleimagepick.PhotoCanvas
import zenvedor.christmastree.R

/**
 * The cropper's controls: cancel and accept in the top bar, and in the bottom bar the button that
 * opens the background panel above it (blur, three colours or the custom colour behind the photo).
 */
class PickerTouchHandler(private val fragment: Fragment) {
    private val root get() = fragment.requireView()
    private val panel get() = root.findViewById<SpaceBarPickerPhotoBackground>(R.id.dialogPickerBackground)!!

    /**
     * Set while a button's click animation plays, so a second tap cannot start another one.
     */
    private var animating = false

    private fun bindButton(button: ImageButtonView, action: () -> Unit) {
        button.setAnimationListener(object : ImageButtonView.AnimationListener {
            override fun onStart() {
                if (!animating) {
                    animating = true
                    button.playAnimation()
                }
            }

            override fun onEnd() {
                action()
                animating = false
            }
        })
    }

    private fun addButton(bar: Int, icon: Int, action: () -> Unit) {
        val button = ImageButtonView(fragment.requireContext()).apply {
            sizeInside = 0.6f
            setIcon(icon)
            layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
        }
        bindButton(button, action)
        root.findViewById<LinearLayout>(bar)!!.addView(button)
    }

    fun show(onAccept: () -> Unit, onCancel: () -> Unit) {
        addButton(R.id.pickerTop, R.drawable.delete, onCancel)
        addButton(R.id.pickerTop, R.drawable.picker_done, onAccept)
        addButton(R.id.pickerBottom, R.drawable.blur) {
            panel.visibility = if (isOpen()) View.INVISIBLE else View.VISIBLE
        }
        val photo = root.findViewById<PhotoCanvas>(R.id.pickedPhoto)!!
        panel.setListener(object : SpaceBarPickerPhotoBackground.PhotoPickerListener {
            override fun onColorPicked() {
                when (val color = panel.choseColor) {
                    -10 -> photo.setUseBlurredBack(true)
                    -20 -> photo.setBackColorInt(AppPrefs.Companion.get(fragment.requireContext()).photoBackColorPref.value)
                    else -> photo.setBackColorResource(color)
                }
            }

            override fun close() {
                handleTap(panel)
            }
        })
    }

    fun isOpen() = panel.visibility == View.VISIBLE

    fun isInteracting() = animating

    /** The height the open panel and the bottom bar take from the screen's bottom. */
    fun pickerHeight() = (panel.height + root.findViewById<View>(R.id.pickerBottom)!!.height).toFloat()

    /** A tap beside the open panel closes it. */
    fun handleTap(background: SpaceBarPickerPhotoBackground) {
        background.visibility = View.INVISIBLE
    }
}
