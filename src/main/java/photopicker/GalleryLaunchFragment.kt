package photopicker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import app.billing.ScreenNavigator

/**
 * The first step of adding a photo: asks the system picker for an image, then hands the picker's
 * result on to the cropper ("photoCropperFrag"), which also closes on a cancelled pick.
 */
class GalleryLaunchFragment : Fragment() {
    private val requestCode = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ScreenNavigator.setCurrentScreen(tag!!)
        // Asked once; a fragment made again by the system waits for the same answer.
        if (savedInstanceState == null) {
            val intent = Intent(
                Intent.ACTION_GET_CONTENT,
                MediaStore.Images.Media.INTERNAL_CONTENT_URI
            )
            intent.type = "image/*"
            startActivityForResult(intent, requestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode) {
            GalleryLaunchFragment.resultCode = resultCode
            result = data
            ScreenNavigator.switchScreen(requireActivity(), "photoCropperFrag", "galleryLaunch")
        }
    }

    companion object {
        /** The picker's last answer, taken by the cropper. */
        var resultCode = Activity.RESULT_CANCELED
        var result: Intent? = null
    }
}
