/*
 * Shows a photo the user picked in the gallery, framed to the screen's shape over a blurred copy
 * of itself, and on confirm keeps what the frame shows as a saved PNG. onViewCreated reads the
 * screen size, then feeds the result GalleryLaunchFragment holds into onActivityResult, either at
 * once or, from M up to before TIRAMISU without storage permission, after the permission dialog
 * answers. onActivityResult resizes the photo view and starts a thread where processPhoto decodes
 * with a sample size, undoes EXIF rotation, cuts to calculateTargetSize and blurs, handing both
 * bitmaps back to the UI thread. The picker's two callbacks save or cancel, and finish passes
 * resultCode to AppState and returns to the opening screen.
 */
package photopicker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import app.billing.AppPrefs
import app.billing.AppState
import app.billing.ScreenNavigator
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.io.InputStream
import zenvedor.christmastree.R
import valsaVio.customs.CircularBar
import valsaVio.customs.SpaceBarPickerPhotoBackground
import valsaVio.simpleimagepick.PhotoCanvas
import blur.BitmapBlurrer
import toast.ToastHelper

class PhotoCropperFragment : Fragment(R.layout.activity_image_picker) {
    /**
     * Set in onViewCreated and read by decoding, target sizing and saving, so they must be filled
     * before a photo is processed; while still 0 every size check against them misbehaves.
     */
    private var screenHeight = 0f
    private var screenWidth = 0f
    private var clickHandler: PickerTouchHandler? = null
    /**
     * takePickerResult passes this same value, so the request-code check in onActivityResult
     * always matches on that path.
     */
    private val requestCode = 1
    // The activity's result, handed to AppState as the crop result when the screen closes.
    private var resultCode = Activity.RESULT_CANCELED

    /**
     * Requested with code 1; onRequestPermissionsResult expects exactly these two answers, in this
     * order.
     */
    private val storagePermissions = arrayOf(
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE"
    )

    /**
     * When permission is missing, hasStoragePermission has already asked for it, and the flow
     * resumes in onRequestPermissionsResult instead.
     */
    private fun pickPhotoIfPermitted() {
        if (hasStoragePermission(requireActivity())) takePickerResult()
    }

    // The system picker was asked on "galleryLaunch"; its result is taken here.
    private fun takePickerResult() {
        // The result code and intent held by GalleryLaunchFragment are replayed through
        // onActivityResult, as though the system had delivered them to this fragment.
        onActivityResult(requestCode, GalleryLaunchFragment.resultCode, GalleryLaunchFragment.result)
    }

    private val contentResolver get() = requireContext().contentResolver

    private fun runOnUiThread(action: () -> Unit) = requireActivity().runOnUiThread(action)

    /**
     * Throws if the fragment has no view yet or the id is not in the layout.
     */
    private fun <T : View> findViewById(id: Int): T = requireView().findViewById<T>(id)!!

    private fun setResult(code: Int) {
        // Only stores the code; nothing is delivered until finish runs.
        resultCode = code
    }

    // Closes the screen: the result goes to AppState and the screen the cropper was opened from
    // comes back.
    private fun finish() {
        // Once the fragment is detached there is no activity, and closing is skipped.
        val activity = activity ?: return
        // finish is also called from the decoding thread in processPhoto, so the hand-off is moved
        // to the UI thread.
        activity.runOnUiThread {
            AppState.setCropResult(resultCode)
            ScreenNavigator.switchScreen(activity, AppState.Companion.getCropperReturnScreen(), "photoCropperFrag")
        }
    }

    /**
     * Keeps what the frame shows, scaled to the screen's height, as a new photo of the user's: the
     * chosen photo, which the preview and the wallpaper read, listed with the others in the
     * my-photos pref.
     */
    private fun savePhoto() {
        val photoView = findViewById<PhotoCanvas>(R.id.pickedPhoto)
        // The view is drawn scaled so its height fills the screen's: a 900x1600 view on a 2400 px
        // tall screen gives scale 1.5 and a 1350x2400 bitmap.
        val scale = screenHeight / photoView.height
        val photo = Bitmap.createBitmap((photoView.width * scale).toInt(), screenHeight.toInt(), Bitmap.Config.ARGB_8888)
        Canvas(photo).apply { scale(scale, scale) }.let { photoView.draw(it) }
        val settings = AppPrefs.Companion.get(requireContext())
        settings.setNewChosenPhoto()
        // The file name is whatever chosenPhotoPref holds right after setNewChosenPhoto.
        val name = settings.chosenPhotoPref.value
        File(requireContext().filesDir, name).outputStream().use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val list = settings.myFilesListPref.value
        // The list is a comma-and-space separated string: an empty list becomes just the new name,
        // otherwise the name is appended after ", ".
        settings.myFilesListPref.value = if (list.isEmpty()) name else "$list, $name"
    }

    /**
     * Two passes over the content: the first reads only the bounds, the second decodes with a
     * sample size; the stream is reopened because the first one is consumed and closed. Returns
     * null when the content cannot be opened or decoding throws, after logging to Crashlytics.
     */
    private fun decodeSampledBitmap(uri: Uri): Bitmap? {
        val firstInputStream: InputStream = try {
            contentResolver.openInputStream(uri)!!
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            return null
        }

        val bitmapOptions = BitmapFactory.Options().apply {
            // inMutable applies to the second decode; in this bounds pass decodeStream returns no
            // bitmap and only fills outWidth and outHeight.
            inMutable = true
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeStream(firstInputStream, null, bitmapOptions)
        firstInputStream.close()

        var targetOutputWidth = bitmapOptions.outWidth
        var targetOutputHeight = bitmapOptions.outHeight

        // Keep doubling the sample size until the decoded image fits twice the screen size (at most 2400 px)
        val maxOutputWidth = minOf(2400, (screenWidth * 2).toInt())
        val maxOutputHeight = minOf(2400, (screenHeight * 2).toInt())
        var scaleFactor = 1

        // Only the longer side is measured, against its own limit. With a 1080x2340 screen the
        // limits are 2160 and 2400; a 4000x3000 photo goes 4000/1 ≥ 2160 to factor 2, then 4000/2
        // = 2000 < 2160 stops, decoding about 2000x1500.
        if (targetOutputWidth >= targetOutputHeight) {
            if (targetOutputWidth > maxOutputWidth) {
                while (targetOutputWidth / scaleFactor >= maxOutputWidth) {
                    scaleFactor *= 2
                }
            }
        } else if (targetOutputHeight > maxOutputHeight) {
            while (targetOutputHeight / scaleFactor >= maxOutputHeight) {
                scaleFactor *= 2
            }
        }

        // Doubling from 1 keeps the factor a power of two, the form BitmapFactory's inSampleSize
        // uses.
        bitmapOptions.inSampleSize = scaleFactor
        bitmapOptions.inJustDecodeBounds = false

        val secondInputStream: InputStream = try {
            contentResolver.openInputStream(uri)!!
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            return null
        }
        return try {
            val result = BitmapFactory.decodeStream(secondInputStream, null, bitmapOptions)
            secondInputStream.close()
            result
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            null
        }
    }

    /**
     * Returns the image size unchanged unless both sides exceed both screen sides, i.e. the
     * shorter side is larger than the longer screen side. Then the longer image side becomes the
     * longer screen side and the other keeps the ratio with integer division: 3000x2500 on a
     * 1080x2340 screen gives 2340x1950 (2340*2500/3000).
     */
    private fun calculateTargetSize(original: Bitmap): Pair<Int, Int> {
        var targetWidth = original.width
        var targetHeight = original.height
        val isBiggerThanScreen =
            targetWidth.toFloat() / screenWidth > 1f &&
            targetWidth.toFloat() / screenHeight > 1f &&
            targetHeight.toFloat() / screenHeight > 1f &&
            targetHeight.toFloat() / screenWidth > 1f
        if (isBiggerThanScreen) {
            if (targetWidth >= targetHeight) {
                if (screenWidth >= screenHeight) {
                    val w = screenWidth.toInt()
                    targetHeight = w * targetHeight / targetWidth
                    targetWidth = w
                } else if (screenHeight > screenWidth) {
                    val h = screenHeight.toInt()
                    targetHeight = h * targetHeight / targetWidth
                    targetWidth = h
                }
            } else if (targetHeight > targetWidth) {
                if (screenWidth >= screenHeight) {
                    val w = screenWidth.toInt()
                    targetWidth = w * targetWidth / targetHeight
                    targetHeight = w
                } else if (screenHeight > screenWidth) {
                    val h = screenHeight.toInt()
                    targetWidth = h * targetWidth / targetHeight
                    targetHeight = h
                }
            }
        }
        return Pair(targetWidth, targetHeight)
    }

    /**
     * Runs on the background thread started in onActivityResult; each failure path shows a toast
     * through the UI thread and closes the screen, and onDecoded only runs on success.
     */
    private fun processPhoto(
        uri: Uri,
        onDecoded: (photo: Bitmap, backDropBlurred: Bitmap?) -> Unit
    ) {
        val bitmap = decodeSampledBitmap(uri)

        if(bitmap == null)
        {
            runOnUiThread {
                ToastHelper.makeText(requireContext(), "Can't open this photo. Please pick again.", Toast.LENGTH_LONG).show()
            }
            finish()
            return
        }

        // A third stream is opened for the EXIF data, as the decoding streams are already closed.
        val inputStream: InputStream = try {
            contentResolver.openInputStream(uri)!!
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            runOnUiThread {
                ToastHelper.makeText(requireContext(), "Can't open this photo! Please pick again.", Toast.LENGTH_LONG).show()
            }
            finish()
            return
        }

        val exifInterface = ExifInterface(inputStream)
        inputStream.close()
        val photoOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        val matrix = Matrix()
        // Undo the rotation stored in the EXIF orientation tag
        val rotationAngle = when (photoOrientation) {
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
        if (rotationAngle != 0) {
            matrix.postRotate(rotationAngle.toFloat())
        }
        val (targetWidth, targetHeight) = calculateTargetSize(bitmap)

        try {
            // The pair from calculateTargetSize is taken as a rectangle from the top-left corner
            // of the decoded bitmap, so pixels outside it are cut off rather than scaled; the
            // rotation is applied to that region.
            val croppedBitmap = Bitmap.createBitmap(
                bitmap, 0, 0, targetWidth, targetHeight, matrix, true
            )
            bitmap.recycle()
            // The callback type allows a null backdrop, which the UI side replaces with a flat
            // dark color.
            val blurredBack = BitmapBlurrer(10f, 4).blur(requireContext(), croppedBitmap)
            onDecoded.invoke(croppedBitmap, blurredBack)
        } catch (e: OutOfMemoryError) {
            FirebaseCrashlytics.getInstance().recordException(e)
            finish()
        }
    }

    /**
     * A null view counts as not visible.
     */
    private fun isVisibleView(view: View?) = view?.visibility == View.VISIBLE

    private fun hasStoragePermission(activity: Activity): Boolean {
        // Below M, storage permissions are granted at install time. From TIRAMISU on they are
        // never granted, and the picked content needs none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return true
        }
        val writeExternalStoragePermission = ContextCompat.checkSelfPermission(activity,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val readExternalStoragePermission = ContextCompat.checkSelfPermission(activity,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        // Any missing grant triggers the system request and returns false, so the caller waits for
        // onRequestPermissionsResult.
        if (writeExternalStoragePermission != PackageManager.PERMISSION_GRANTED
            || readExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(storagePermissions, 1)
            return false
        }
        return true
    }

    /**
     * Always returns false, so the touch is never consumed and PhotoCanvas still receives it. Only
     * an ACTION_DOWN above the open picker counts: on a 2400 px screen with a 600 px picker, rawY
     * below 1800 reaches handleTap, and only while the handler is not already interacting and the
     * panel is visible.
     */
    private fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        clickHandler?.let { handler ->
            if (handler.isOpen() && !handler.isInteracting()) {
                if (ev.action == MotionEvent.ACTION_DOWN) {
                    if (ev.rawY < (screenHeight - handler.pickerHeight())) {
                        val panel = findViewById<SpaceBarPickerPhotoBackground>(
                            R.id.dialogPickerBackground
                        )
                        if (isVisibleView(panel)) {
                            handler.handleTap(panel)
                        }
                    }
                }
            }
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Anything other than an OK result for this request closes the screen with the current
        // resultCode.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            // With no content URI the screen stays open after the toast.
            if (data == null || data.data == null) {
                ToastHelper.makeText(
                    requireContext(), "Could't open photo. Please try again",
                    Toast.LENGTH_LONG
                ).show()
                return
            } else {
                findViewById<CircularBar>(R.id.iPickerCircularBar).visibility = View.VISIBLE
                val displayMetrics = DisplayMetrics()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    requireActivity().window.decorView.display.getRealMetrics(displayMetrics)
                }else {
                    requireActivity().windowManager.defaultDisplay.getRealMetrics(displayMetrics)
                }
                // Real metrics include the system bars, so the ratio is of the whole display, e.g.
                // 2400/1080 ≈ 2.22.
                val screenRatio = displayMetrics.heightPixels.toFloat() / displayMetrics.widthPixels
                // Posted so the view's height is measured first; the width is then set to height /
                // ratio, so a 1600 px tall view becomes about 720 px wide, matching the display's
                // shape.
                findViewById<PhotoCanvas>(R.id.pickedPhoto).post {
                    val photoView = findViewById<PhotoCanvas>(R.id.pickedPhoto)
                    val photoLayoutParams = photoView.layoutParams
                    photoLayoutParams.width = (photoView.height / screenRatio).toInt()
                    findViewById<PhotoCanvas>(R.id.pickedPhoto).requestLayout()
                }
                // Decoding, rotation and blur run off the main thread; the callback posts back
                // because views may only be changed on the UI thread.
                Thread {
                    processPhoto(
                        data.data!!
                    ) { photo: Bitmap, backDropBlurred: Bitmap? ->
                        runOnUiThread {
                            val photoView = findViewById<PhotoCanvas>(R.id.pickedPhoto)
                            if (backDropBlurred !== null) {
                                photoView.setBlurredBack(backDropBlurred)
                            } else {
                                photoView.setBackColorInt(Color.parseColor("#111111"))
                            }
                            photoView.setPhoto(photo)
                            findViewById<CircularBar>(R.id.iPickerCircularBar).visibility = View.GONE
                        }
                    }
                }.start()
            }
        } else
        {
            finish()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if the fragment was added without a tag.
        ScreenNavigator.setCurrentScreen(tag!!)
        screenHeight = resources.displayMetrics.heightPixels.toFloat()
        screenWidth = resources.displayMetrics.widthPixels.toFloat()
        // Taps on the photo reach the picker's handler first, as the activity's touches did.
        findViewById<PhotoCanvas>(R.id.pickedPhoto).setOnTouchListener { _, ev -> dispatchTouchEvent(ev) }
        // Screen sizes above must already be set, since the photo may be processed from here at
        // once.
        pickPhotoIfPermitted()
        clickHandler = PickerTouchHandler(this)
        // The first callback saves the framed photo and closes with RESULT_OK; the second closes
        // with RESULT_CANCELED.
        clickHandler?.show({
            savePhoto()
            setResult(Activity.RESULT_OK)
            finish()
        }, {
            setResult(Activity.RESULT_CANCELED)
            finish()
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Both storage permissions must be granted; any other answer, including an empty array
        // from a cancelled dialog, ends the screen.
        if (grantResults.size == 2 && (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
            takePickerResult()
        } else {
            ToastHelper.makeText(
                requireContext(),
                "You denied access to gallery!",
                Toast.LENGTH_LONG
            ).show()
            // 4 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so AppState can tell a
            // refused permission apart from a cancel.
            setResult(4)
            finish()
        }
    }
}
