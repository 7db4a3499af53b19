package app.preview

import androidx.fragment.app.FragmentActivity
import app.binding.PreviewSettingsButtonsBinding
import app.popup.LightsPopup
import app.popup.RadioPopup
import app.popup.SnowMenu
import valsaVio.customs.ImageButtonView
import zenvedor.christmastree.decoders.InstructionsPojo

/**
 * The previews' settings buttons for wallpaper id (0 is the user's photo wallpaper): snow opens
 * the snow menu with its sliders and directions, lights the light layers that the scene's data
 * names, melody the melodies. The popups stand over the buttons' bar.
 */
class SettingsButtons(private val activity: FragmentActivity, private val buttons: PreviewSettingsButtonsBinding, private val id: Int) {

    fun setup(data: () -> InstructionsPojo?) {
        bindButton(buttons.snowButton) { SnowMenu().show(activity, buttons.root, id) }
        bindButton(buttons.lightsButton) { data()?.let { LightsPopup().show(activity, it, id) } }
        bindButton(buttons.melodyButton) { RadioPopup().showPopup(activity, id, buttons.root) }
    }

    /**
     * The press animation runs first; the popup opens when it ends.
     */
    private fun bindButton(b: ImageButtonView, onClick: () -> Unit) {
        b.setAnimationListener(object : ImageButtonView.AnimationListener {
            override fun onStart() {
                if (!b.isAnimating()) b.animatePress()
            }

            override fun onEnd() {
                onClick()
            }
        })
    }
}
