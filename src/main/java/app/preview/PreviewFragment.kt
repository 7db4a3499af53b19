/*
 * Hosts a libGDX render view in a preview card and runs a photo-based wallpaper preview through a
 * state machine that the render thread advances every frame. onAttach subscribes to billing
 * events, and onViewCreated calls initWallpaper. initWallpaper checks the chosen photo file, wires
 * the crop, settings and ad buttons, creates the GL view and sizes the card to the display's
 * aspect ratio. LiveWallRenderer switches on the shared state field: Init hides the controls,
 * LoadEssentials builds resources and starts a coroutine that builds the Elaborator, and
 * WaitElaboration draws a wave until it is ready. ActivateButtons, DisposeLoading and RunNormally
 * then follow. The UI thread, the render thread and the coroutine all share state, batch, launcher
 * and elaborator; releaseResources frees them, and navigateToPicker parks the machine in
 * Undefined.
 */
package app.preview

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.os.SystemClock
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.transition.TransitionInflater

import app.billing.AppPrefs
import app.billing.AppState
import app.billing.BillingManager
import app.billing.ScreenNavigator

import io.reactivex.rxjava3.functions.Consumer

import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.utils.SharedLibraryLoadRuntimeException

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.rxjava3.disposables.Disposable

import graphics.Elaborator
import graphics.WaveRenderer

import helpers.GyroInput
import helpers.OrientationInput
import helpers.RatingPrompt
import helpers.TouchInput

import java.io.File

import zenvedor.christmastree.R
import zenvedor.christmastree.databinding.ScreenShowPreviewBinding

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import app.ui.styleable.WallpaperLauncher

import rewardad.AdDialog

import valsaVio.activities.Begin
import valsaVio.customs.CardConstraintLayout
import valsaVio.customs.ImageButtonView
import valsaVio.server.ServerData
import valsaVio.utilities.PatchedAndroidApplication

import toast.ToastHelper

import utils.EventBus
import utils.ViewBindingHelper

class PreviewFragment : PatchedAndroidApplication() {
    private lateinit var activity: FragmentActivity
    private lateinit var settings: AppPrefs
    /**
     * Read only while the fragment has a view; every UI-thread callback below checks view != null
     * before touching it.
     */
    private val binding by ViewBindingHelper.viewBinding(this, ScreenShowPreviewBinding::bind)
    /**
     * Disposed in onDestroy so the billing callback cannot fire after the fragment is gone.
     */
    private var subscription: Disposable? = null
    /**
     * The coroutine started by loadEssentials; navigateToPicker, releaseResources and crop result
     * -1 cancel it.
     */
    private var wallpaperJob: Job? = null
    private var elaborating = false
    private var elaborator: Elaborator? = null
    private var batch: SpriteBatch? = null
    private var waveRenderer: WaveRenderer? = null
    private var launcher: WallpaperLauncher? = null
    /**
     * Set by initWallpaper, by the coroutine and by a failed attach; crop result 0 uses it to
     * choose between the pick-photo prompt and resuming the preview.
     */
    private var photoFound = false
    /**
     * The same value is passed to WallpaperLauncher, to both prepare calls and to Elaborator.
     */
    private val sampleRate = 2
    /**
     * Written from the UI thread (crop listeners, onResume, handleError), the render thread and
     * the coroutine, and read on every frame.
     */
    private var state: State = State.Init
    /**
     * Cleared once the purchase is made or when billing state is not 3; every visibility change on
     * adFreePreview checks it, so a hidden button stays GONE.
     */
    private var showAdButton = true
    /**
     * Filled in initWallpaper from resources.displayMetrics and used only by scaleByScreen.
     */
    private var screenHeight = 0F
    private var screenWidth = 0F

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // activity and settings are lateinit and are needed by every later callback, so they are
        // set before anything else.
        activity = requireActivity()
        settings = AppPrefs.Companion.getInstance(activity.applicationContext)

        // Only the string "billingStateChange" with a purchased state counts; the change goes
        // through postToUi, so it runs on the UI thread and is dropped when there is no view.
        subscription = EventBus.listen(
            String::class.java
        ).subscribe(object : Consumer<String> {
            override fun accept(str: String) {
                if (str == "billingStateChange") {
                    if (BillingManager.Companion.isPurchased()) {
                        postToUi {
                            binding.previewButtons.adFreePreview.visibility = View.GONE
                            showAdButton = false
                        }
                    }
                }
            }
        })

        // tag!! throws if the fragment was added without a tag.
        ScreenNavigator.setCurrentScreen(tag!!)
        AppState.setPreviewShown(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enterTransition = TransitionInflater.from(requireContext()).inflateTransition(R.transition.fade)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(
        R.layout.screen_show_preview,
        container,
        false
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.header.menuButton.visibility = View.GONE
        binding.header.backButton.visibility = View.VISIBLE
        AppState.setPreviewCreated(true)

        // Input is ignored for one second after the view appears; for example, uptime 5000 ms
        // gives 6000.
        AppState.setIgnoreInputUntil(
            SystemClock.uptimeMillis() + 1_000
        )
        initWallpaper()

    }

    override fun onResume() {
        //restart the preview after the live wallpaper was launched
        if (state == State.LwLaunched) state = State.Init
        AppState.setPreviewShown(true)
        super.onResume()
    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // A fragment that becomes visible again re-registers itself as the current screen.
            AppState.setPreviewShown(true)
            ScreenNavigator.setCurrentScreen(tag!!)
        }
    }


    override fun onDestroy() {
        // Disposing first stops billing events from posting to a view that is being torn down.
        subscription?.dispose()
        releaseResources()
        AppState.setLoading(false)
        AppState.setPreviewShown(false)
        super.onDestroy()
    }


    //functions --------------------------------------
    private fun navigateToPicker() {
        // Cancels the build job and sets Undefined, which renderFrame ignores and which
        // WaitElaboration checks before and after attaching. The screen switch is posted because
        // this is also called from the render thread and the coroutine.
        wallpaperJob?.cancel()
        state = State.Undefined
        postToUi {
            ScreenNavigator.switchScreen(activity, "picsScreenFrag", "myPhotoFrag")
        }
    }

    private fun initWallpaper() {
        // The photo name stored in prefs is resolved against the app's private filesDir.
        photoFound = File(
            activity.filesDir, settings.chosenPhotoPref.value
        ).exists()
        if (!photoFound) {
            ToastHelper.makeText(
                activity,
                "Can't find the photo file! Please pick your photo again.",
                Toast.LENGTH_LONG
            ).show()
            navigateToPicker()
        }


        screenHeight = resources.displayMetrics.heightPixels.toFloat()
        screenWidth = resources.displayMetrics.widthPixels.toFloat()

        // libGDX's own accelerometer and gyroscope are off; tilt comes from the renderer's
        // GyroInput.
        val config = AndroidApplicationConfiguration().apply {
            useAccelerometer = false
            useGyroscope = false
            this.useImmersiveMode = false
        }
        // The first listener moves to WaitPhotoCropper so the render thread polls the crop result;
        // the second asks for LaunchLW only from RunNormally, so a request during loading is
        // ignored.
        ImageCropper(activity, binding).apply {
            setup()
            setOnCropListeners({
                state = State.WaitPhotoCropper
            }) {
                if (state == State.RunNormally) state = State.LaunchLW
            }
        }
        // The supplier is read lazily and yields null while no launcher exists.
        SettingsButtons(activity, binding.previewButtons, 0).setup { launcher?.getDataEnsemble()?.instructions }
        bindAdButton(binding.header.backButton) {
            ScreenNavigator.switchScreen(activity, "picsScreenFrag", "myPhotoFrag")
        }

        //Button Action
        if (BillingManager.Companion.state == 3) {
            // The ad-free button is wired only when the billing state equals 3; any other value
            // hides it for good.
            bindAdButton(binding.previewButtons.adFreePreview) {
                AdDialog().show(activity, this)
            }
        } else {
            showAdButton = false
            binding.previewButtons.adFreePreview.visibility = View.GONE
        }

        //View creation
        var liveWall: View? = null
        // If libGDX's native libraries fail to load, the error is recorded, a restart flag is
        // stored, Begin starts in a cleared task and the process exits.
        try {
            liveWall = initializeForView(LiveWallRenderer(), config).apply {
                layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
                id = View.generateViewId()
            }
        } catch (e: SharedLibraryLoadRuntimeException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            settings.restartedAfterCrashPref.value = true
            Intent(activity, Begin::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
                .run {
                    activity.startActivity(this)
                }
            // Exiting right after startActivity means nothing here runs without the GL view.
            Runtime.getRuntime().exit(0)
        }


        // Real metrics include the system bars; API 30+ reads activity.display, and older versions
        // use the deprecated defaultDisplay.
        val metrics = DisplayMetrics()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.display!!.getRealMetrics(metrics)
        } else {
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getRealMetrics(metrics)
        }
        // For example, 2400 by 1080 gives about 2.222.
        val screenRatio = metrics.heightPixels.toFloat() / metrics.widthPixels

        binding.previewCard.apply {
            // Posted so the card has been measured; at height 1500 and ratio 2.222 the width
            // becomes 675 px, matching the screen's shape.
            post {
                setCornerRadius(17f.scaleByScreen())
                layoutParams.width = (height / screenRatio).toInt()
                setMargin(0.001F)

                background = GradientDrawable().apply {
                    setColor(
                        ResourcesCompat.getColor(resources, R.color.previewButtonsColor, null)
                    )
                    setCornerRadius(
                        17f.scaleByScreen()
                    )
                }

                // liveWall is null only when creating the view threw.
                if (liveWall != null) addView(liveWall)
            }
        }
    }


    /**
     * Returns at once without a view or a live activity. The view is checked again on the UI
     * thread because it can disappear before the runnable runs. IllegalStateException or
     * NullPointerException goes to handleError, which restarts loading.
     */
    private fun postToUi(run: () -> Unit) {
        if (view == null || !isActivityAlive()) return
        try {
            runOnUiThread {
                try {
                    if (view != null) {
                        run()
                    } else {
                        handleError()
                    }
                } catch (ex: IllegalStateException) {
                    handleError(ex)
                }
            }
        } catch (ex: NullPointerException) {
            handleError(ex)
        }
    }

    /**
     * Setting Init makes the next frame start loading again; the loading flag is cleared so the
     * app is not left marked busy.
     */
    private fun handleError(ex: Exception? = null) {
        if (ex != null) {
            ex.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
        state = State.Init
        elaborating = false
        AppState.setLoading(false)
    }

    /**
     * Called from onDestroy, dispose, loadEssentials before a rebuild, and LaunchLW. Each field is
     * nulled after it is freed, so a second call does nothing and the ?. uses in the renderer skip
     * it.
     */
    private fun releaseResources() {
        batch?.dispose()
        batch = null
        elaborator?.release()
        elaborator = null
        waveRenderer?.dispose()
        waveRenderer = null
        launcher?.release()
        launcher = null
        wallpaperJob?.let { if (it.isActive) it.cancel() }
    }


    //scales a size by the screen height, reduced on screens taller than ratio
    private fun Float.scaleByScreen(ratio: Float = 2.056F): Float {
        // For example, 17 at 1080 by 1920 gives a ratio of 1.778, so about 47.6. At 1080 by 2400
        // the ratio is 2.222, so 59.5 is scaled by 1 + 2.056 − 2.222 = 0.834, giving about 49.6.
        val actualRatio = (screenHeight / screenWidth)
        val scaleBase = this * 0.001458333F * screenHeight
        return if (actualRatio <= ratio) scaleBase
        else scaleBase * (1F + ratio - actualRatio)
    }

    /**
     * All three checks must pass before the render thread starts loading.
     */
    private fun isActivityAlive(): Boolean =
        (view != null && !activity.isFinishing && !activity.isDestroyed)


    private fun bindAdButton(b: ImageButtonView, onClick: () -> Unit) {
        // The press animation plays first, and the action runs only when the animation ends; the
        // back button uses this too.
        b.setAnimationListener(object :
            ImageButtonView.AnimationListener {
            override fun onStart() {
                b.animatePress()
            }

            override fun onEnd() {
                onClick()
            }
        })
    }
    //end of functions --------------------------------

    //States --------------------------------------
    private enum class State {
        /**
         * The loading path, in order; each step takes at least one frame.
         */
        Init, LoadEssentials, WaitElaboration, ActivateButtons, DisposeLoading, RunNormally,
        /**
         * Side states: crop polling, the one-shot launch, idle after the launch, and idle after
         * leaving for the picker.
         */
        WaitPhotoCropper, LaunchLW, LwLaunched, Undefined
    }
    //end of states --------------------------------

    //Renderer --------------------------------------
    inner class LiveWallRenderer : ApplicationAdapter() {
        /**
         * Zero until the Init branch reads Gdx.graphics, so earlier viewports are empty.
         */
        private var screenHeightPx = 0
        private var screenWidthPx = 0
        private var paused = false
        /**
         * Stays null until loadEssentials, so before then render never sleeps.
         */
        private var powerManager: PowerManager? = null
        /**
         * Set in loadEssentials; RunNormally reads it and is only reached after that.
         */
        private lateinit var orientation: OrientationInput
        private val touchInput = TouchInput()
        private val gyroInput = GyroInput()
        private var firstFrame = true
        /**
         * Only the first IllegalStateException from the UI-thread blocks is recorded.
         */
        private var errorShown = false
        private var lastToastTime = 0L

        override fun render() {
            super.render()
            // With the screen not interactive, each frame sleeps 150 ms instead of drawing.
            paused = powerManager?.isInteractive?.not() ?: false
            if (paused) sleepFrame() else renderFrame()
        }


        private fun renderFrame() {
            paused = false
            Gdx.gl.glViewport(0, 0, screenWidthPx, screenHeightPx)
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT or GL20.GL_DEPTH_BUFFER_BIT)
            Gdx.gl.glClearColor(0f, 0f, 0f, 1f)
            when (state) {
                State.Init -> {
                    if (view != null) {
                        // While the surface height is still 0 the state stays Init, so the next
                        // frame posts again. The state == Init check makes only the first of
                        // several queued runnables act.
                        runOnUiThread {
                            try {
                                if (view != null && Gdx.graphics.height != 0 && state == State.Init) {
                                    screenHeightPx = Gdx.graphics.height
                                    screenWidthPx = Gdx.graphics.width
                                    binding.previewButtons.root.visibility = View.INVISIBLE
                                    binding.header.root.visibility = View.INVISIBLE
                                    binding.previewButtons.actionButton.visibility = View.INVISIBLE
                                    if (showAdButton) binding.previewButtons.adFreePreview.visibility = View.INVISIBLE
                                    binding.pickPhotoPrompt.visibility = View.GONE
                                    state = State.LoadEssentials
                                }
                            } catch (ex: IllegalStateException) {
                                if (!errorShown) {
                                    errorShown = true
                                    ex.printStackTrace()
                                    FirebaseCrashlytics.getInstance().recordException(ex)
                                }
                            }
                        }
                    }
                }

                State.LoadEssentials -> loadEssentials()
                State.WaitElaboration -> {
                    batch?.apply {
                        // The wave animation shows while the coroutine builds the elaborator; its
                        // callback leaves for the picker.
                        waveRenderer?.draw(this) {
                            navigateToPicker()
                        }
                    }

                    elaborator?.let {
                        if (it.isReady()) {
                            // The coroutine or the attach failure callback can call
                            // navigateToPicker, which sets Undefined. Checking before and after
                            // attaching keeps Undefined from being overwritten with
                            // ActivateButtons.
                            if (state == State.Undefined) return
                            launcher!!.prepare(0, null, sampleRate, screenWidthPx, screenHeightPx)
                            launcher!!.attach(it, 0, screenWidthPx, screenHeightPx, {}) {
                                runOnUiThread {
                                    ToastHelper.makeText(
                                        activity,
                                        "Can't find the photo file! Please pick your photo again.",
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                                photoFound = false
                                navigateToPicker()
                            }

                            if (state == State.Undefined) return
                            state = State.ActivateButtons
                        }
                    }
                }

                State.ActivateButtons -> {
                    if (view != null) {
                        // The state changes on the UI thread, so the render thread may post this
                        // several times; the state check lets only the first one show the controls
                        // and move on.
                        runOnUiThread {
                            try {
                                if (view != null && state == State.ActivateButtons) {
                                    binding.previewButtons.root.visibility = View.VISIBLE
                                    binding.header.root.visibility = View.VISIBLE
                                    binding.previewButtons.actionButton.visibility = View.VISIBLE
                                    if (showAdButton) binding.previewButtons.adFreePreview.visibility = View.VISIBLE
                                    binding.pickPhotoPrompt.visibility = View.GONE
                                    state = State.DisposeLoading
                                    AppState.setLoading(false)
                                }
                            } catch (ex: IllegalStateException) {
                                if (!errorShown) {
                                    errorShown = true
                                    ex.printStackTrace()
                                    FirebaseCrashlytics.getInstance().recordException(ex)
                                }
                            }
                        }
                    }
                }

                State.DisposeLoading -> {
                    // The wave renderer is freed here on the render thread once the controls are
                    // shown.
                    waveRenderer?.dispose()
                    waveRenderer = null
                    state = State.RunNormally
                }

                State.RunNormally -> {
                    // Refresh flag 0 is consumed here: it is cleared and a full reload is started.
                    if (AppState.getRefreshFlags()[0]) {
                        state = State.Init
                        AppState.getRefreshFlags()[0] = false
                    }
                    if (launcher!!.needsRestart()) state = State.Init
                    // An orientation change returns at once, so no frame is drawn with the old
                    // size.
                    if (orientation.hasChanged()) {
                        state = State.Init
                        return
                    }
                    try {
                        // Both callbacks restart the preview from Init.
                        touchInput.update(
                            screenWidthPx,
                            screenHeightPx,
                            { state = State.Init }) { state = State.Init }
                        val offset: Float = gyroInput.getOffset()
                        batch!!.begin()
                        launcher!!.draw(batch!!, offset)
                        batch!!.end()
                        // update(0) returning false, or any exception while drawing, sends the
                        // user back to the picker.
                        if (!launcher!!.update(0)) navigateToPicker()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(e)
                        navigateToPicker()
                    }
                }


                State.WaitPhotoCropper -> {
                    //result codes set by the photo cropper
                    when (AppState.getCropResult()) {
                        -1 -> {
                            // Result -1 is reset to 1 and the photo is marked found; the build job
                            // is cancelled and loading restarts from Init.
                            AppState.setCropResult(1)
                            photoFound = true
                            wallpaperJob?.let {
                                if (it.isActive) it.cancel()
                            }
                            AppState.setLoading(false)
                            state = State.Init
                        }

                        0 -> {
                            // With no photo the controls are hidden and the pick prompt is shown;
                            // with a photo the running preview resumes.
                            // The views change on the UI thread, not on this render thread.
                            if (!photoFound) runOnUiThread {
                                binding.previewButtons.root.visibility = View.INVISIBLE
                                binding.header.root.visibility = View.INVISIBLE
                                binding.previewButtons.actionButton.visibility = View.INVISIBLE
                                if (showAdButton) binding.previewButtons.adFreePreview.visibility = View.INVISIBLE
                                binding.pickPhotoPrompt.visibility = View.VISIBLE
                            } else
                                state = State.RunNormally
                        }

                        4 -> {
                            // Result 4 is reset to 1 and the screen goes back to the picker.
                            AppState.setCropResult(1)
                            navigateToPicker()
                        }
                    }
                    try {
                        // Sleeping the render thread makes the crop poll run about every 200 ms.
                        Thread.sleep(200L)
                    } catch (ex: InterruptedException) {
                        ex.printStackTrace()
                    }
                }

                State.LaunchLW -> {
                    // Moving to LwLaunched first makes this branch run only once; onResume later
                    // turns LwLaunched back into Init.
                    state = State.LwLaunched
                    releaseResources()
                    ServerData.interactedInside = true
                    settings.previewLaunchCount().setValue(0)
                    AppState.getRefreshFlags()[1] = true

                    runOnUiThread {
                        // Shows the RatingPrompt at most once per 500 ms.
                        if (SystemClock.uptimeMillis() > lastToastTime) {
                            RatingPrompt(activity).show()
                            lastToastTime = SystemClock.uptimeMillis() + 500
                        }
                    }

                }

                // These states draw nothing beyond the clear done above.
                State.LwLaunched -> {}
                State.Undefined -> {}
            }
        }

        private fun sleepFrame() {
            paused = true
            try {
                Thread.sleep(150L)
            } catch (ex: InterruptedException) {
                ex.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(ex)
            }
        }


        override fun dispose() {
            releaseResources()
        }

        /**
         * Sizes are read from Gdx.graphics in the Init branch instead.
         */
        override fun resize(width: Int, height: Int) {}

        override fun pause() {}

        override fun resume() {}

        private fun loadEssentials() {
            // While AppState is busy the state stays LoadEssentials, so the next frame tries
            // again.
            if (AppState.isBusy()) return
            if (Gdx.graphics.height == 0 || !isActivityAlive()) {
                navigateToPicker()
                return
            }
            firstFrame = true
            AppState.setLoading(true)
            AppState.getRefreshFlags()[0] = false
            // The state moves to WaitElaboration before anything is built, so later frames do not
            // enter this method again.
            state = State.WaitElaboration
            AppState.setScreenHeight(Gdx.graphics.height)
            // Frees the previous batch, launcher, elaborator and wave renderer and cancels any
            // earlier build job before new ones are created.
            releaseResources()
            batch = SpriteBatch()
            try {
                waveRenderer = WaveRenderer(screenWidthPx, screenHeightPx)
                launcher = WallpaperLauncher(activity, sampleRate)
            } catch (ex: Exception) {
                ex.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(ex)
                navigateToPicker()
                return
            }

            powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
            orientation = OrientationInput(activity)
            if (launcher == null) {
                navigateToPicker()
                FirebaseCrashlytics.getInstance()
                    .recordException(Throwable("Launcher is null on MyPhoto. Pos 1"))
                return
            }
            // Runs on Dispatchers.Default, off the render thread; WaitElaboration polls
            // elaborator.isReady on later frames.
            wallpaperJob = CoroutineScope(Dispatchers.Default)
                .launch {

                    if (launcher == null) {
                        navigateToPicker()
                        FirebaseCrashlytics.getInstance()
                            .recordException(Throwable("Launcher is null on MyPhoto. Pos 2"))
                        return@launch
                    }
                    launcher!!.prepare(0, null, sampleRate, screenWidthPx, screenHeightPx)
                    if (launcher == null) {
                        navigateToPicker()
                        FirebaseCrashlytics.getInstance()
                            .recordException(Throwable("Launcher is null on MyPhoto. Pos 3"))
                    } else if (launcher!!.getDataEnsemble() != null) {
                        // The photo file is checked again because it may have been removed since
                        // initWallpaper ran.
                        photoFound = File(
                            activity.filesDir, settings.chosenPhotoPref.value
                        ).exists()
                        if (photoFound) {
                            try {
                                // The last flag is true for portrait or square surfaces, where
                                // height is at least width.
                                val built = Elaborator(
                                    activity,
                                    launcher!!.getDataEnsemble()!!,
                                    sampleRate,
                                    screenHeightPx >= screenWidthPx
                                ) { navigateToPicker() }
                                // Cancelled meanwhile (released or reloaded): what was built is
                                // freed, not kept.
                                if (!isActive) {
                                    built.release()
                                    return@launch
                                }
                                // Publishing the elaborator is what lets WaitElaboration pick it
                                // up on later frames.
                                elaborator = built
                                state = State.WaitElaboration
                            } catch (ex: NullPointerException) {
                                ex.printStackTrace()
                                FirebaseCrashlytics.getInstance().recordException(ex)
                                navigateToPicker()
                            }
                        } else {
                            runOnUiThread {
                                ToastHelper.makeText(
                                    activity,
                                    "Can't find the photo file! Please pick your photo again.",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                            navigateToPicker()
                        }
                    } else {
                        // Without a data ensemble, loading is marked finished before leaving for
                        // the picker.
                        AppState.setLoading(false)
                        navigateToPicker()
                    }
                    // Every path reaches this except the two early returns.
                    firstFrame = false
                }
        }
    } //end of Renderer-------------------------------------
}
