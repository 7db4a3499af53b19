package app.photos

import android.os.SystemClock
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.billing.AppState
import app.billing.ScreenNavigator
import app.binding.EmptyBinding
import com.xwray.groupie.viewbinding.BindableItem
import zenvedor.christmastree.R

/**
 * The photos tab's "Add photo" card, sized as a photo's card: opens the system picker and the
 * cropper ("galleryLaunch"), which come back to the tab with the new photo.
 */
class AddPhotoItem(
    private val activity: FragmentActivity,
    private val itemHeight: Float,
    private val spanCount: Int
) : BindableItem<EmptyBinding>() {

    override fun getLayout(): Int = R.layout.item_add_photo

    override fun getSpanSize(totalSpanCount: Int, position: Int): Int = totalSpanCount / spanCount

    override fun initializeViewBinding(view: View): EmptyBinding =
        EmptyBinding.bind(view).apply { root.layoutParams.height = itemHeight.toInt() }

    override fun bind(viewBinding: EmptyBinding, position: Int) {
        viewBinding.root.setOnClickListener {
            // The same 1.5 s guard as a photo's card.
            if (SystemClock.uptimeMillis() > AppState.clickBlockedUntil) {
                AppState.clickBlockedUntil = SystemClock.uptimeMillis() + 1500
                AppState.setCropResult(1)
                AppState.setCropperReturnScreen("picsScreenFrag")
                ScreenNavigator.showScreen(activity, "galleryLaunch", "picsScreenFrag")
            }
        }
    }
}
