/*
 * Hosts the preview and drives its scene through a state machine in SceneRenderer, whose render
 * runs on the GL thread. Init waits for a surface with a nonzero height, LoadPacket asks
 * PhotoLoader on the UI thread for the packet file, WaitPacket builds a SpriteBatch and a
 * WallpaperLauncher once the file has arrived, and RunNormally draws each frame until the launcher
 * asks for a restart. The fields state, packet and launcher are written from UI-thread callbacks
 * and read by render. Any load or build failure ends in navigateBack, which stops the scene and
 * returns to the catalogue.
 */
package ui.pics

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.transition.TransitionInflater

import app.billing.AppPrefs
import app.billing.AppState
import app.billing.PhotoLoader
import app.billing.ScreenNavigator
import app.binding.PreviewScreenBinding
import app.preview.ImageCropper
import app.preview.SettingsButtons
import app.ui.styleable.WallpaperLauncher

import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.utils.SharedLibraryLoadRuntimeException

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.rxjava3.disposables.Disposable

import java.io.File

import rewardad.RewardPopup

import toast.ToastHelper

import utils.EventBus
import utils.ViewBindingHelper

import valsaVio.activities.Begin
import valsaVio.customs.ImageButtonView
import valsaVio.customs.SimpleTextButton
import valsaVio.server.ServerData
import valsaVio.utilities.PatchedAndroidApplication

import zenvedor.christmastree.R

/**
 * The preview of a catalogue wallpaper (AppState.selectedItemId): its scene, read from the
 * downloaded packet, runs in the card with the settings buttons under it. A locked wallpaper
 * (ids from 2000 on, until unlocked) offers its unlock; an unlocked one can be set.
 */
class ShowPreviewFragment : PatchedAndroidApplication() {
    private lateinit var activity: FragmentActivity
    private lateinit var settings: AppPrefs
    private val binding by ViewBindingHelper.viewBinding(this, PreviewScreenBinding::bind)
    private var subscription: Disposable? = null
    private var batch: SpriteBatch? = null
    private var launcher: WallpaperLauncher? = null
    /**
     * Null until PhotoLoader's success callback stores the file; it is kept across restarts.
     */
    private var packet: File? = null
    /**
     * Read once when the fragment is constructed, so later changes to AppState.selectedItemId do
     * not affect this preview.
     */
    private val itemId = AppState.selectedItemId
    private val sampleRate = 2
    /**
     * Starts at Init; Undefined is final, since render does nothing in it.
     */
    private var state: State = State.Init

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = requireActivity()
        settings = AppPrefs.Companion.getInstance(activity.applicationContext)
        // An unlock by a watched ad or a share arrives as this event, on any thread.
        subscription = EventBus.listen(String::class.java).subscribe { str ->
            if (str == "myCorrectlyAdWatched") activity.runOnUiThread { if (view != null) showLockState() }
        }
        // tag!! throws if the fragment was added without a tag.
        ScreenNavigator.setCurrentScreen(tag!!)
        // Cleared again in onDestroy.
        AppState.setPreviewShown(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enterTransition = TransitionInflater.from(requireContext()).inflateTransition(R.transition.fade)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.preview_screen, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.previewTBar.menuButton.visibility = View.GONE
        binding.previewTBar.backButton.visibility = View.VISIBLE
        binding.showPreviewSettingsButtons.adFreePreview.visibility = View.GONE
        bindButton(binding.previewTBar.backButton) {
            ScreenNavigator.switchScreen(activity, "picsScreenFrag", "showPreviewFrag")
        }
        // The lambda reads the instructions from whatever launcher exists when it is called, and
        // gives null before the scene is built.
        SettingsButtons(activity, binding.showPreviewSettingsButtons, itemId).setup { launcher?.getDataEnsemble()?.instructions }
        bindButton(binding.showPreviewSettingsButtons.actionButton) {
            // Stores this item as the chosen wallpaper, marks the interaction and sets refresh
            // flag 1 before the cropper opens.
            settings.itemIdPref.value = itemId
            ServerData.interactedInside = true
            AppState.getRefreshFlags()[1] = true
            ImageCropper.launchWallpaper(activity)
        }
        bindButton(binding.commandsButton) {
            // The lambda shows a toast saying that no video is available.
            RewardPopup().show(activity, this) {
                ToastHelper.makeText(activity, "No video to watch now. Please try again later.", Toast.LENGTH_LONG).show()
            }
        }
        // Sets the buttons before the scene exists, so a locked item never shows its set button.
        showLockState()

        // Sensors and immersive mode are off because the GL view sits inside the card and the
        // scene does not use them.
        val config = AndroidApplicationConfiguration().apply {
            useAccelerometer = false
            useGyroscope = false
            useImmersiveMode = false
        }
        try {
            binding.showPreviewCard.addView(initializeForView(SceneRenderer(), config).apply {
                layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
            })
        } catch (e: SharedLibraryLoadRuntimeException) {
            // As on the photo preview: Begin starts again on its crash path.
            FirebaseCrashlytics.getInstance().recordException(e)
            // Without the native libraries the GL view cannot exist, so the crash flag is set and
            // Begin is started in a cleared task before the process exits.
            settings.restartedAfterCrashPref.value = true
            activity.startActivity(Intent(activity, Begin::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            Runtime.getRuntime().exit(0)
        }
    }

    /**
     * Becoming visible again registers the screen once more, while hiding clears nothing.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            AppState.setPreviewShown(true)
            ScreenNavigator.setCurrentScreen(tag!!)
        }
    }

    override fun onDestroy() {
        // Disposing the event subscription first stops a late unlock event from touching the view
        // during teardown.
        subscription?.dispose()
        releaseResources()
        AppState.setPreviewShown(false)
        super.onDestroy()
    }

    // A locked wallpaper shows its unlock button in place of "set wallpaper".
    private fun showLockState() {
        // Ids below 2000 short-circuit without reading the preference. For example, item 1500 is
        // always unlocked, while item 2500 whose preference is true is locked, which shows
        // commandsButton and makes actionButton INVISIBLE so that it keeps its space.
        val locked = itemId >= 2000 && settings.lockedWallpapersPref.getValue(itemId)
        binding.commandsButton.visibility = if (locked) View.VISIBLE else View.GONE
        binding.showPreviewSettingsButtons.actionButton.visibility = if (locked) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Only ImageButtonView and SimpleTextButton get a listener, and any other view type is left
     * unbound.
     */
    private fun bindButton(b: View, onClick: () -> Unit) {
        if (b is ImageButtonView) b.setAnimationListener(object : ImageButtonView.AnimationListener {
            override fun onStart() = b.animatePress()
            override fun onEnd() = onClick()
        })
        if (b is SimpleTextButton) b.setClickListener(object : SimpleTextButton.ClickListener {
            override fun onClickStarted() = b.animateClick()
            override fun onClickEnded() = onClick()
        })
    }

    private fun navigateBack() {
        // Undefined is set before the view check, so render stops even when no view is left to
        // navigate from.
        state = State.Undefined
        if (view == null || activity.isFinishing) return
        // Posted to the UI thread because this is called from render and from the loader's and
        // launcher's callbacks.
        runOnUiThread {
            ToastHelper.makeText(activity, "Can't open this wallpaper. Please download it again.", Toast.LENGTH_LONG).show()
            ScreenNavigator.switchScreen(activity, "picsScreenFrag", "showPreviewFrag")
        }
    }

    private fun releaseResources() {
        // Each field is set to null after release, so buildScene and dispose can both call this
        // without releasing twice.
        batch?.dispose()
        batch = null
        launcher?.release()
        launcher = null
    }

    private enum class State { Init, LoadPacket, WaitPacket, RunNormally, Undefined }

    /** Gets the packet, builds the scene from it for the surface's size and draws it. */
    inner class SceneRenderer : ApplicationAdapter() {
        private var width = 0
        private var height = 0

        override fun render() {
            Gdx.gl.glViewport(0, 0, Gdx.graphics.width, Gdx.graphics.height)
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
            when (state) {
                // A zero height means the surface has no size yet. The recorded size feeds
                // buildScene, and a packet that is already present skips the download.
                State.Init -> if (Gdx.graphics.height != 0) {
                    width = Gdx.graphics.width
                    height = Gdx.graphics.height
                    state = if (packet == null) State.LoadPacket else State.WaitPacket
                }
                // The packet comes from the download's cache; Glide hands it over on the UI thread.
                State.LoadPacket -> {
                    // Moving to WaitPacket before posting keeps the following frames from starting
                    // a second download.
                    state = State.WaitPacket
                    runOnUiThread {
                        // Only the file callback and the failure callback act, and the failure
                        // goes to navigateBack.
                        PhotoLoader.download(activity, itemId, 1, null, {}, { file -> packet = file }, {}, { navigateBack() })
                    }
                }
                // Calls buildScene on each frame that finds the packet here, until attach's ready
                // callback sets RunNormally.
                State.WaitPacket -> packet?.let { buildScene(it) }
                State.RunNormally -> {
                    // A restart goes back to Init, which reads the surface size again and, with
                    // the packet kept, goes straight to WaitPacket to rebuild.
                    if (launcher!!.needsRestart()) {
                        state = State.Init
                        return
                    }
                    batch!!.begin()
                    launcher!!.draw(batch!!, 0f)
                    batch!!.end()
                    // The launcher is updated after the frame is drawn, with the same item id.
                    launcher!!.update(itemId)
                }
                State.Undefined -> {}
            }
        }

        private fun buildScene(file: File) {
            // Frees any previous batch and launcher before new ones replace them.
            releaseResources()
            try {
                batch = SpriteBatch()
                launcher = WallpaperLauncher(activity, sampleRate).apply {
                    prepare(itemId, file, sampleRate, width, height)
                    // The first callback marks the scene ready, and the second one leaves the
                    // preview on failure.
                    attach(null, itemId, width, height, { state = State.RunNormally }) { navigateBack() }
                }
            } catch (e: RuntimeException) {
                // A failed build is recorded and handled like a failed download.
                FirebaseCrashlytics.getInstance().recordException(e)
                navigateBack()
            }
        }

        /**
         * Frees the same resources when the GL side is disposed.
         */
        override fun dispose() = releaseResources()
    }
}
