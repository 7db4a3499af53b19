package photopicker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import app.billing.AppPrefs
import app.billing.AppState
import app.billing.ScreenNavigator
import com.xwray.groupie.GroupAdapter
import org.junit.After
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
import ui.pics.PicsTestHost
import valsaVio.activities.Begin
import zenvedor.christmastree.R
import java.io.File
import java.time.Duration

/**
 * Adding a photo as a new user does: from the launcher to the photos tab's "Add photo" card, the
 * system picker (Robolectric's shadow answers it with a file the test makes), then the cropper,
 * which keeps the photo or goes back without one; on this platform it asks no storage permission,
 * which would never be granted. Real decoding (as PhotoCanvasTest draws) tells a picture from a file that is none.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoPickerTest {
    private val server = PicsTestHost.server()
    private lateinit var activity: Begin
    private val settings get() = AppPrefs.Companion.get(activity)
    private lateinit var list: RecyclerView

    /** Begin as the launcher starts it, its start button, then the pictures screen's photos tab. */
    @Before
    fun setUp() {
        testing.Fresh.app()
        AppState.clickBlockedUntil = 0
        ScreenNavigator.setCurrentScreen("splashScreen")
        activity = Robolectric.buildActivity(Begin::class.java).setup().get()
        repeat(100) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        PicsTestHost.tap(activity.findViewById(R.id.button)!!)
        PicsTestHost.waitFor { ScreenNavigator.currentScreen == "picsScreenFrag" }
        activity.findViewById<RadioButton>(R.id.photosTab)!!.performClick()
        list = activity.findViewById(R.id.recyclerView)!!
    }

    @After
    fun stopServer() = server.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A tap on the tab's first card, "Add photo"; the picker it opens answers with resultCode and the file. */
    private fun pick(resultCode: Int, file: File?) {
        // A while after the last tap, which blocks card taps for 1.5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        PicsTestHost.layOut(list)
        list.getChildAt(0).performClick()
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

    /** The cropper's accept, the second button of its top bar, once the photo shows. */
    private fun accept() {
        awaitPhoto()
        // The frames the screen draws before the user accepts: the photo is placed on the first.
        testing.Drawn.frames(activity.findViewById(R.id.pickedPhoto)!!, 2)
        tap((activity.findViewById<ViewGroup>(R.id.pickerTop)!!).getChildAt(1))
        idle()
        assertEquals("picsScreenFrag", ScreenNavigator.currentScreen)
        PicsTestHost.layOut(list)
    }

    private fun layouts() = (list.adapter as GroupAdapter<*>).let { a -> (0 until a.itemCount).map { a.getItemViewType(it) } }

    @Test
    fun aNewUserAddsTwoPhotosLikesOneDeletesOneAndOpensTheOther() {
        assertEquals(listOf(R.layout.item_add_photo), layouts())
        pick(Activity.RESULT_OK, photoFile())
        accept()
        pick(Activity.RESULT_OK, photoFile())
        accept()
        val names = settings.myFilesListPref.value.split(", ")
        assertEquals(2, names.size)
        // The picked picture (red) is what was kept, drawn to the screen's height.
        assertTrue(names.all { BitmapFactory.decodeFile(File(activity.filesDir, it).path).let { b -> b.getPixel(b.width / 2, b.height / 2) == Color.RED } })
        assertEquals(listOf(R.layout.item_add_photo, R.layout.item_photo_full, R.layout.item_photo_full), layouts())

        PicsTestHost.tap(list.getChildAt(1).findViewById(R.id.like)!!)
        activity.findViewById<RadioButton>(R.id.favoritesTab)!!.performClick()
        assertEquals(listOf(R.layout.item_photo_full), layouts())
        assertTrue(settings.photoLikeStatusPref.getValue(names[0]))

        activity.findViewById<RadioButton>(R.id.photosTab)!!.performClick()
        PicsTestHost.layOut(list)
        PicsTestHost.tap(list.getChildAt(2).findViewById(R.id.clear)!!)
        assertEquals(names[0], settings.myFilesListPref.value)
        assertFalse(File(activity.filesDir, names[1]).exists())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        PicsTestHost.layOut(list)
        list.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(activity.supportFragmentManager.findFragmentByTag("myPhotoFrag")!!.isVisible)
        assertEquals(names[0], settings.chosenPhotoPref.value)
    }

    @Test
    fun aCancelledPickGoesBackWithoutAPhoto() {
        pick(Activity.RESULT_CANCELED, null)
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
