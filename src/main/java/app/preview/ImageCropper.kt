package app.preview

import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.billing.AppPrefs
import app.billing.AppState
import app.billing.ScreenNavigator
import valsaVio.customs.SimpleTextButton
import zenvedor.christmastree.LwLauncher
import zenvedor.christmastree.databinding.ScreenShowPreviewBinding

/**
 * The photo preview's own actions. The pick prompt, shown while there is no photo, opens the
 * system picker and the cropper, which come back here with their crop result; "set wallpaper"
 * hands the photo wallpaper to the system's live wallpaper chooser. onCrop runs as the cropper
 * opens, onSet as the wallpaper is set.
 */
class ImageCropper(private val activity: FragmentActivity, private val binding: ScreenShowPreviewBinding) {
    private var onCrop: () -> Unit = {}
    private var onSet: () -> Unit = {}

    fun setup() {
        binding.pickPhotoPrompt.setOnClickListener {
            onCrop()
            // Nothing pending until the cropper answers.
            AppState.setCropResult(1)
            AppState.setCropperReturnScreen("myPhotoFrag")
            ScreenNavigator.showScreen(activity, "galleryLaunch", "myPhotoFrag")
        }
        val setButton = binding.previewButtons.actionButton
        setButton.setClickListener(object : SimpleTextButton.ClickListener {
            override fun onClickStarted() {
                if (!setButton.isClicking()) setButton.animateClick()
            }

            override fun onClickEnded() {
                onSet()
                AppPrefs.Companion[activity].itemIdPref.value = 0
                launchWallpaper(activity)
            }
        })
    }

    fun setOnCropListeners(onCrop: () -> Unit, onSet: () -> Unit) {
        this.onCrop = onCrop
        this.onSet = onSet
    }

    companion object {
        /** Opens the system's chooser of live wallpapers on this app's wallpaper (LwLauncher). */
        fun launchWallpaper(activity: Activity) {
            activity.startActivity(
                Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                    .putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName(activity, LwLauncher::class.java))
            )
        }
    }
}
