/*
 * Shows one server-hosted design as a grid card and runs its download. bind fills in the name, a
 * lock or free badge, a like toggle counted through ServerData, and a preview fetched from the
 * server and cached on disk. A tap on the image either opens the preview at once or starts a
 * PhotoLoader download. The state field decides whether taps and cancels take effect, and the
 * download callbacks, the clear button and cancelDownload move it back to idle. The views from the
 * latest bind are kept in fields so cancelDownload can hide them without a binding.
 */
package app.photos

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import app.billing.AppState
import app.billing.PhotoLoader
import app.billing.ScreenNavigator
import app.binding.DesignCardBinding
import utils.EventBus
import com.bumptech.glide.Glide
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import zenvedor.christmastree.R
import valsaVio.customs.ImageButtonView
import valsaVio.server.ServerData
import com.xwray.groupie.viewbinding.BindableItem

class ServerItem(
    private val itemData: ServerData.Items,
    private val activity: FragmentActivity,
    private val itemHeight: Float,
    private val spanCount: Int
) : BindableItem<DesignCardBinding>() {

    override fun getLayout(): Int = R.layout.item_basic

    // stateFailed is set when a download fails; the item can then be tapped again
    private var state = 0
    /**
     * state only ever holds these three values. Idle accepts a tap, and queued ignores taps until
     * a callback or a cancel resets it. Failed accepts a tap again.
     */
    private val stateIdle = 0
    private val stateQueued = 1
    private val stateFailed = 2
    /**
     * These are refreshed on every bind and read only by the hideViews overload without
     * parameters. They point at the views this item was last bound to.
     */
    private var cancelButton: View? = null
    private var progressBar: View? = null
    private var errorText: View? = null

    override fun getSpanSize(totalSpanCount: Int, position: Int): Int =
        totalSpanCount / spanCount

    /**
     * Text size is set in raw pixels, so it ignores the font scale setting. For itemHeight 400,
     * the text is 18 px with 12 px padding, and the like button is 60 by 60 px.
     */
    override fun initializeViewBinding(view: View): DesignCardBinding {
        val binding = DesignCardBinding.bind(view)

        binding.cardView.layoutParams.height = itemHeight.toInt()

        binding.name.apply {
            val padding = (itemHeight * 0.03f).toInt()
            setPadding(padding, padding, padding, padding)
            setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, itemHeight * 0.045f)
        }

        (binding.likeButton.layoutParams as ConstraintLayout.LayoutParams).apply {
            width  = (itemHeight * 0.15f).toInt()
            height = (itemHeight * 0.15f).toInt()
            marginEnd = -(itemHeight * 0.015f).toInt()
        }

        return binding
    }

    override fun bind(viewBinding: DesignCardBinding, position: Int) {
        with(viewBinding) {

            // Ids of 2000 and above show the lock icon, and lower ids show the free badge. Both
            // views are set on every bind, so a recycled card never keeps the previous item's
            // badge.
            if (itemData.id >= 2000) {
                free.setVisibility(View.GONE)
                lockIcon.setVisibility(View.VISIBLE)
            } else {
                free.setVisibility(View.VISIBLE)
                lockIcon.setVisibility(View.GONE)
            }

            name.text = itemData.name

            likeButton.setIcon(
                if (ServerData.itemLikeStatus.get(itemData.id)) R.drawable.like
                else R.drawable.dislike
            )

            // The flag is read from ServerData for this id on every start and then flipped. Only a
            // change from unliked to liked calls increaseLikesFor, so unliking lowers no count and
            // each re-like raises it again.
            likeButton.setAnimationListener(object : ImageButtonView.AnimationListener {
                override fun onStart() {
                    likeButton.playAnimation()
                    if (ServerData.itemLikeStatus.get(itemData.id)) {
                        ServerData.itemLikeStatus.put(false, itemData.id)
                        likeButton.setIcon(R.drawable.dislike)
                    } else {
                        ServerData.itemLikeStatus.put(true, itemData.id)
                        likeButton.setIcon(R.drawable.like)
                        ServerData.increaseLikesFor(activity.applicationContext, itemData.id)
                    }
                }
                override fun onEnd() {}
            })

            image.setOnClickListener { onDownloadClick(viewBinding) }

            clearButton.setAnimationListener(object : ImageButtonView.AnimationListener {
                override fun onStart() {
                    if (!clearButton.isAnimating()) {
                        clearButton.playAnimation()
                    }
                }

                // state is set to idle before cancelLoad runs. If the loader then reports a
                // cancel, onCancelCallback finds idle and skips hideButtons. The views are hidden
                // here only while the activity is neither finishing nor destroyed.
                override fun onEnd() {
                    state = stateIdle
                    PhotoLoader.cancelLoad(activity)
                    if (!activity.isDestroyed && !activity.isFinishing) {
                        activity.runOnUiThread { hideViews(viewBinding) }
                    }
                }
            })

            cancelButton = clearButton
            this@ServerItem.progressBar = progressBar
            errorText = downloadErrorText

            val url = System.getProperty("server.url", "https://main.cdn.example") + "/apps-android/" +
                    "${activity.getString(R.string.personal)}/v${AppState.version}/preview/${itemData.id}.jpg"

            // applyDefaultRequestOptions changes the defaults of the activity's request manager.
            // The 8 s timeout and RGB_565 decoding, at 2 bytes per pixel instead of 4, therefore
            // also apply to later loads made through Glide.with(activity).
            Glide.with(activity)
                .applyDefaultRequestOptions(
                    RequestOptions()
                        .timeout(8000)
                        .format(DecodeFormat.PREFER_RGB_565)
                )
                .load(url)
                .placeholder(ColorDrawable(ResourcesCompat.getColor(activity.resources, R.color.mainBack, null)))
                .transition(DrawableTransitionOptions.withCrossFade(100))
                .error(R.drawable.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .signature(ObjectKey(ServerData.previewSignature.get(itemData.id)))
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>, isFirstResource: Boolean
                    ): Boolean {
                        // Bumping the counter passed to signature above means the next bind of this id
                        // passes a different value.
                        ServerData.previewSignature.increment(itemData.id)
                        // Returning false lets Glide go on to show the error drawable.
                        // onResourceReady also returns false, so the image is set normally.
                        return false
                    }
                    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable?>?,
                                   dataSource: DataSource, isFirstResource: Boolean
                    ): Boolean = false
                })
                .into(image)
        }
    }

    private fun onDownloadClick(viewBinding: DesignCardBinding) {
        // With skipDownloads the preview opens at once, without the click-block check. Otherwise a
        // tap counts only once the block window has passed and no download of this item is queued.
        // For example, a refresh at uptime 10000 blocks until 11500, so a tap at 11000 is ignored.
        if (AppState.skipDownloads) {
            state = stateIdle
            activity.runOnUiThread { openPreview(viewBinding) }
        } else {
            if (SystemClock.uptimeMillis() > AppState.clickBlockedUntil && (state == stateIdle || state == stateFailed)) {
                EventBus.post("stopOtherItemsDownload")
                state = stateQueued
                activity.runOnUiThread { downloadItem(viewBinding) }
            }
        }
    }

    /**
     * Hides the progress and cancel views, sets the 1.5 s click block and selectedItemId, and
     * switches screens only while picsScreenFrag is current. Any navigation error is recorded and
     * swallowed, so the card stays usable.
     */
    private fun openPreview(viewBinding: DesignCardBinding) {
        viewBinding.progressBar.setVisibility(View.GONE)
        viewBinding.clearButton.setVisibility(View.GONE)

        AppState.clickBlockedUntil = SystemClock.uptimeMillis() + 1500
        AppState.selectedItemId = itemData.id

        try {
            if (ScreenNavigator.currentScreen == "picsScreenFrag") {
                ScreenNavigator.showScreen(activity, "showPreviewFrag", "picsScreenFrag")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun downloadItem(viewBinding: DesignCardBinding) {
        // Callbacks set state before scheduling UI work; an error leaves stateFailed, so the card
        // can be retried and cancelDownload can still reset it.
        PhotoLoader.download(
            /* activity = */ activity,
            /* id = */ itemData.id,
            /* quality = */ 1,
            /* progressCallback = */ null,
            /* onStartCallback = */ {
                // Shows progress and cancel and clears any earlier error text, so a retry after a
                // failure starts from a clean card.
                viewBinding.progressBar.setVisibility(View.VISIBLE)
                viewBinding.clearButton.setVisibility(View.VISIBLE)
                viewBinding.downloadErrorText.setVisibility(View.GONE)
            },
            /* loadedCallback = */ {
                state = stateIdle
                if (!activity.isDestroyed && !activity.isFinishing) {
                    activity.runOnUiThread { refreshAfterDownload(viewBinding) }
                }
            },
            /* onCancelCallback = */ {
                // Both the clear button and cancelDownload set idle before cancelling. A cancel
                // that comes through them leaves the views to those paths.
                if (state != stateIdle) {
                    state = stateIdle
                    if (!activity.isDestroyed && !activity.isFinishing) {
                        activity.runOnUiThread { hideButtons(viewBinding) }
                    }
                }
            },
            /* onErrorCallback = */ {
                state = stateFailed
                if (!activity.isDestroyed && !activity.isFinishing) {
                    activity.runOnUiThread { showErrorText(viewBinding) }
                }
            }
        )
    }

    /**
     * Mirrors openPreview but also counts a download for this id before selecting it and opening
     * the preview screen.
     */
    private fun refreshAfterDownload(viewBinding: DesignCardBinding) {
        viewBinding.progressBar.setVisibility(View.GONE)
        viewBinding.clearButton.setVisibility(View.GONE)

        AppState.clickBlockedUntil = SystemClock.uptimeMillis() + 1500
        ServerData.increaseDownloadsFor(activity.applicationContext, itemData.id)
        AppState.selectedItemId = itemData.id

        try {
            if (ScreenNavigator.currentScreen == "picsScreenFrag") {
                ScreenNavigator.showScreen(activity, "showPreviewFrag", "picsScreenFrag")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun showErrorText(viewBinding: DesignCardBinding) {
        viewBinding.clearButton.setVisibility(View.GONE)
        viewBinding.progressBar.setVisibility(View.GONE)
        viewBinding.downloadErrorText.setVisibility(View.VISIBLE)
    }

    private fun hideButtons(viewBinding: DesignCardBinding) {
        viewBinding.clearButton.setVisibility(View.GONE)
        viewBinding.progressBar.setVisibility(View.GONE)
        viewBinding.downloadErrorText.setVisibility(View.GONE)
    }

    private fun hideViews(viewBinding: DesignCardBinding) {
        viewBinding.clearButton.setVisibility(View.GONE)
        viewBinding.progressBar.setVisibility(View.GONE)
        viewBinding.downloadErrorText.setVisibility(View.GONE)
    }

    private fun hideViews() {
        cancelButton?.setVisibility(View.GONE)
        progressBar?.setVisibility(View.GONE)
        errorText?.setVisibility(View.GONE)
    }

    /**
     * Does nothing while idle, so calling it on an item that has no download is harmless. It
     * cancels and hides the cached views only while queued or failed.
     */
    fun cancelDownload() {
        if (state == stateQueued || state == stateFailed) {
            state = stateIdle
            PhotoLoader.cancelLoad(activity)
            if (!activity.isDestroyed && !activity.isFinishing) {
                activity.runOnUiThread { hideViews() }
            }
        }
    }
}
