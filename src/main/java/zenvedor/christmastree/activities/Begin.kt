/*
 * Startup activity: onCreate loads the preferences, starts the Mobile Ads SDK, raises the launch
 * counter, creates the exit receiver and schedules the start screen after three seconds. Back
 * presses are then routed by the stored exit mode through an ad, a confirm dialog or the plain
 * default, and onDestroy unregisters the receiver.
 */
package zenvedor.christmastree.activities

import android.content.res.Resources
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.ads.MobileAds

import zenvedor.christmastree.R
import zenvedor.christmastree.d.AdExitDialog
import zenvedor.christmastree.d.AdLoader
import zenvedor.christmastree.f.AppPrefs
import zenvedor.christmastree.f.ExitReceiver
import zenvedor.christmastree.f.StartScreen

/**
 *
 * Begin startup activity
 *
 */
class Begin : AppCompatActivity() {
    /** Receiver for exit calls from other activities */
    private var mReceiver: ExitReceiver? = null

    /** Preferences database */
    private lateinit var presenter: AppPrefs

    /**
     * Below Android P the no-action-bar style is forced over the base theme each time the theme is
     * read; from P on the theme is returned unchanged.
     */
    override fun getTheme(): Resources.Theme {
        val monthsAppTheme = super.getTheme()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            monthsAppTheme.applyStyle(R.style.AppTheme_WithNoActionBar, true)
        }

        return monthsAppTheme
    }

    override fun onBackPressed() {

        // Until onCreate has set the preferences, the default back handling runs.
        if (this::presenter.isInitialized) {
            // The mode is compared with three values; if it matches none of them, no branch runs
            // and the back press does nothing.
            val currentEntryUsage = presenter.exitMode()

            //wait for the ad if it's turned on
            if (currentEntryUsage == presenter.adExitMode()) {
                /* windowsOption type */
                AdLoader(this).show(emptyResponse = BeginEmptyAction, action = {
                    if (!isDestroyed && !isFinishing) {
                        // Posting to the UI thread keeps the default back handling on the main
                        // thread, whatever thread the ad callback comes from.
                        runOnUiThread {
                            try {
                                super.onBackPressed()
                            }catch (ex: IllegalStateException) {
                                // If the default back handling throws IllegalStateException, the
                                // activity is finished directly instead.
                                finish()
                            }
                        }
                    }
                })
            } else if (currentEntryUsage == presenter.askExitMode()) {
                    /* askOption type*/
                    AdExitDialog().show(this@Begin, onAction = {
                        if (!isDestroyed && !isFinishing) {
                            // The exit happens only through the dialog's action, and only if the
                            // activity is still alive by then.
                            runOnUiThread {
                                try{
                                    super.onBackPressed()
                                }catch (ex: IllegalStateException) {
                                    finish()
                                }
                            }
                        }
                    })
            } else if (currentEntryUsage == presenter.plainExitMode()) {
                    /* noOption */
                    if (!isDestroyed && !isFinishing) {
                        try{
                            super.onBackPressed()
                        }catch (ex: IllegalStateException) {
                            finish()
                        }
                    }
                }
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_begin)

        // Must run before any back press relies on the preferences, which the isInitialized check
        // above guards.
        presenter = AppPrefs.getInstance(applicationContext) as AppPrefs
        //initialize the Google Mobile Ads SDK
        MobileAds.initialize(this@Begin, BeginInitListener)

        //increase the launch counter
        presenter.launchCounter().let { it.set(it.get()+1) }

        //create the exit receiver
        mReceiver = ExitReceiver(this@Begin)

        // After 3000 ms the start screen is launched from this activity.
        ActivityTimer(this@Begin)
            .schedule(3000L,dialOption = { StartScreen().launch(this@Begin)})
    }

    override fun onDestroy() {

        // The receiver is unregistered only if onCreate created it.
        mReceiver?.let { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }

        super.onDestroy()
    }
}
