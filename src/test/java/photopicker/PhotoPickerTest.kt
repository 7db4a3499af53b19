package photopicker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import app.billing.AppPrefs
import app.billing.AppState
import app.billing.ScreenNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import valsaVio.activities.Begin
import zenvedor.christmastree.R
import java.io.File

/**
 * Adding a photo from the photos screen: the system picker (Robolectric's shadow answers it with
 * a file the test makes), then the cropper, which keeps the photo or goes back without one. Real
 * decoding (as PhotoCanvasTest draws) tells a picture from a file that is none.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoPickerTest {
    private val activity = Robolectric.buildActivity(Begin::class.java).setup().get()
    private val settings = AppPrefs.Companion.get(activity)

    @Before
    fun setUp() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ScreenNavigator.showScreen(activity, "picsScreenFrag", "")
        idle()
        settings.myFilesListPref.value = ""
        AppState.setCropResult(1)
        AppState.setCropperReturnScreen("picsScreenFrag")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The photos screen's "add": the picker is asked and answers with resultCode and the file. */
    private fun pick(resultCode: Int, file: File?) {
        ScreenNavigator.showScreen(activity, "galleryLaunch", "picsScreenFrag")
        idle()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        assertEquals("image/*", request.intent.type)
        shadowOf(activity).receiveResult(request.intent, resultCode, file?.let { Intent().setData(Uri.fromFile(it)) })
        idle()
    }

    /** Waits for the cropper's worker thread to hand the photo to the screen. */
    private fun awaitPhoto() {
        val bar = activity.findViewById<View>(R.id.iPickerCircularBar)!!
        repeat(200) {
            idle()
            if (bar.visibility == View.GONE) return
            Thread.sleep(20)
        }
        throw AssertionError("photo not shown")
    }

    private fun tap(button: View) {
        val canvas = Canvas(Bitmap.createBitmap(button.width, button.height, Bitmap.Config.ARGB_8888))
        button.draw(canvas)
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, button.width / 2f, button.height / 2f, 0))
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, button.width / 2f, button.height / 2f, 0))
        repeat(30) { button.draw(canvas) }
        idle()
    }

    private fun photoFile(): File {
        val file = File(activity.cacheDir, "picked.png")
        Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            .compress(Bitmap.CompressFormat.PNG, 100, file.outputStream())
        return file
    }

    @Test
    fun aPickedPhotoIsCroppedKeptAndListedWithTheUsersPhotos() {
        pick(Activity.RESULT_OK, photoFile())
        assertEquals("photoCropperFrag", ScreenNavigator.currentScreen)
        awaitPhoto()
        // Accept: the second button of the top bar.
        tap((activity.findViewById<ViewGroup>(R.id.pickerTop)!!).getChildAt(1))
        idle()
        val name = settings.chosenPhotoPref.value
        assertTrue(File(activity.filesDir, name).length() > 0)
        assertEquals(name, settings.myFilesListPref.value)
        assertEquals(-1, AppState.getCropResult())
        assertEquals("picsScreenFrag", ScreenNavigator.currentScreen)
    }

    @Test
    fun aCancelledPickGoesBackWithoutAPhoto() {
        pick(Activity.RESULT_CANCELED, null)
        idle()
        assertEquals(0, AppState.getCropResult())
        assertEquals("picsScreenFrag", ScreenNavigator.currentScreen)
        assertEquals("", settings.myFilesListPref.value)
    }

    @Test
    fun anUnreadableImageIsReportedAndNothingIsKept() {
        val notAnImage = File(activity.cacheDir, "notes.txt").apply { writeText("not a picture") }
        pick(Activity.RESULT_OK, notAnImage)
        repeat(100) {
            idle()
            if (AppState.getCropResult() == 0) return@repeat
            Thread.sleep(20)
        }
        idle()
        assertEquals("Can't open this photo. Please pick again.", ShadowToast.getTextOfLatestToast())
        assertEquals(0, AppState.getCropResult())
        assertEquals("picsScreenFrag", ScreenNavigator.currentScreen)
        assertEquals("", settings.myFilesListPref.value)
    }

    @Test
    fun theBackgroundPanelOpensFromTheBottomBarAndATapAboveItClosesIt() {
        pick(Activity.RESULT_OK, photoFile())
        awaitPhoto()
        val panel = activity.findViewById<View>(R.id.dialogPickerBackground)!!
        tap((activity.findViewById<ViewGroup>(R.id.pickerBottom)!!).getChildAt(0))
        assertEquals(View.VISIBLE, panel.visibility)
        val photo = activity.findViewById<View>(R.id.pickedPhoto)!!
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        assertEquals(View.INVISIBLE, panel.visibility)
        assertFalse(AppState.getCropResult() == -1)
    }
}
