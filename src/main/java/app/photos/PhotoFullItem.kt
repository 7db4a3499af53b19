/*
 * Shows one photo stored in the app's files directory as a grid card, with a stored like toggle,
 * an optional delete button and a tap that opens the photo screen. initializeViewBinding sizes the
 * child views from itemHeight when the binding is created. bind then attaches the listeners, sets
 * the like icon and posts the image load. Likes are kept in photoStore under photoName, and
 * deletion is handed to the clearPressed callback. Taps are throttled through
 * AppState.clickBlockedUntil, which ServerItem also reads and writes.
 */
package app.photos

import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.SystemClock
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import app.billing.AppPrefs
import app.billing.AppState
import app.billing.ScreenNavigator
import app.binding.PhotoCardBinding
import com.bumptech.glide.Glide
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import zenvedor.christmastree.R
import com.bumptech.glide.load.engine.DiskCacheStrategy
import valsaVio.customs.ImageButtonView
import com.xwray.groupie.viewbinding.BindableItem

class PhotoFullItem(
    private val activity: FragmentActivity,
    private val itemHeight: Float,
    private val spanCount: Int,
    private val photoName: String,
    private val photoStore: AppPrefs,
    private val showDeleteButton: Boolean = true,
    private val clearPressed: (PhotoFullItem) -> Unit
) : BindableItem<PhotoCardBinding>() {

    override fun getLayout(): Int = R.layout.item_photo_full

    /**
     * Integer division gives each card an equal share of a row. With 6 total spans and spanCount
     * 3, each card takes 2, so three fit per row. A spanCount of 0 throws ArithmeticException.
     */
    override fun getSpanSize(totalSpanCount: Int, position: Int): Int {
        return totalSpanCount / spanCount
    }

    /**
     * Sizes truncate toward zero. For itemHeight 400, the name strip is 55 px high with 12 px
     * padding, and the like button is 60 by 60 px. Its negative margin pushes it 6 px past its end
     * constraint.
     */
    override fun initializeViewBinding(view: View): PhotoCardBinding {
        return PhotoCardBinding.bind(view).apply {
            cardView.layoutParams.height = itemHeight.toInt()

            name.layoutParams.height = (itemHeight * 0.139f).toInt()
            val padding = (itemHeight * 0.03f).toInt()
            name.setPadding(padding, padding, padding, padding)

            val likeLp = like.layoutParams as ConstraintLayout.LayoutParams
            likeLp.width = (itemHeight * 0.15f).toInt()
            likeLp.height = (itemHeight * 0.15f).toInt()
            likeLp.marginEnd = -(itemHeight * 0.015f).toInt()
        }
    }

    override fun bind(viewBinding: PhotoCardBinding, position: Int) {
        bindView(viewBinding, position)
    }

    fun bindView(viewBinding: PhotoCardBinding, position: Int) {
        with(viewBinding) {
            cardView.setOnClickListener { openPreview() }

            // The load runs in a message posted to the image view. Inside this lambda, this is the
            // binding from with, so loadImage receives the whole binding.
            image.post { loadImage(this) }

            if (showDeleteButton) {
                // onStart plays the press animation unless one is already running. onEnd passes
                // this item to clearPressed, and the card removes nothing itself.
                clear.setAnimationListener(object : ImageButtonView.AnimationListener {
                    override fun onStart() {
                        if (!clear.isAnimating()) {
                            clear.playAnimation()
                        }
                    }
                    override fun onEnd() {
                        clearPressed(this@PhotoFullItem)
                    }
                })
                clear.requestFocusFromTouch()
                clear.setVisibility(View.VISIBLE)
            } else {
                clear.setVisibility(View.GONE)
            }

            like.setIcon(
                if (photoStore.photoLikeStatusPref.getValue(photoName)) R.drawable.like
                else R.drawable.dislike
            )

            // Each onStart reads the stored flag for photoName, writes the opposite value and
            // switches the icon to match. This keeps the icon chosen above in step with the stored
            // value after a rebind.
            like.setAnimationListener(object : ImageButtonView.AnimationListener {
                override fun onStart() {
                    like.playAnimation()
                    if (photoStore.photoLikeStatusPref.getValue(photoName)) {
                        photoStore.photoLikeStatusPref.setValue(false, photoName)
                        like.setIcon(R.drawable.dislike)
                    } else {
                        photoStore.photoLikeStatusPref.setValue(true, photoName)
                        like.setIcon(R.drawable.like)
                    }
                }
                override fun onEnd() { }
            })
        }
    }

    private fun openPreview() {
        if (SystemClock.uptimeMillis() > AppState.clickBlockedUntil) {
            // Ignore further taps for 1.5 s
            AppState.clickBlockedUntil = SystemClock.uptimeMillis() + 1500
            ScreenNavigator.showScreen(activity, "myPhotoFrag", "picsScreenFrag")
            photoStore.chosenPhotoPref.value = photoName
        }
    }

    /**
     * Both Glide caches are off, so every bind decodes the file again and a file rewritten under
     * the same name is never shown from a cached copy. A missing or unreadable file shows
     * R.drawable.placeholder instead.
     */
    private fun loadImage(viewBinding: PhotoCardBinding) {
        val imageView = viewBinding.image
        try {
            Glide.with(activity)
                .load(Uri.fromFile(File(activity.filesDir, photoName)))
                .placeholder(ColorDrawable(ResourcesCompat.getColor(activity.resources, R.color.mainBack, null)))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .error(R.drawable.placeholder)
                .into(imageView)
        } catch (e: IllegalArgumentException) {
            // Glide.with throws IllegalArgumentException for a destroyed activity. The error is
            // recorded and the app switches to the main screen instead of crashing.
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            activity.runOnUiThread { showMainScreen() }
        }
    }

    private fun showMainScreen() {
        ScreenNavigator.showScreen(activity, "mainScreenFrag", "picsScreenFrag")
    }
}
