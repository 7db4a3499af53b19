/*
 * Decides what the back button and window focus changes do in an activity whose screens
 * ScreenNavigator tracks by string name. A back press first closes the most recently opened popup.
 * Only when no popup is open does it act on the current screen: it exits, finishes, posts an event
 * or switches screens. Losing focus moves the two preview screens into "limboFrag"; regaining
 * focus, once ScreenNavigator is ready, switches out of limbo on the main thread.
 */
package app.billing;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

import kotlin.collections.CollectionsKt;

import valsaVio.server.ServerData;

import utils.EventBus;

public final class SplashNavigator {
    private final FragmentActivity activity;

    public SplashNavigator(FragmentActivity activity) {
        this.activity = activity;
    }

    public final void handleBack() {
        AppState.AppStateCompanion appStateCompanion = AppState.Companion;
        // Popups take priority over screen handling, and each press closes at most one.
        if (!appStateCompanion.getOpenPopups().isEmpty()) {
            dismissPopup();
            return;
        }
        ScreenNavigator screenNavigator = ScreenNavigator.INSTANCE;
        switch (screenNavigator.getCurrentScreen()) {
            // Users who have purchased exit the app from here, while others go to the main screen;
            // waitScreenFrag below does the same.
            case "noInternetFrag":
                if (BillingManager.Companion.isPurchased()) {
                    ServerData.INSTANCE.appExit(this.activity, "splashScreen");
                } else {
                    screenNavigator.addScreen(this.activity, "mainScreenFrag");
                }
                break;
            case "splashScreen":
                // runOnUiThread runs the action at once when already on the UI thread and posts it
                // otherwise; the screen name is set before finish.
                this.activity.runOnUiThread(
                        () -> finishSplash(this)
                );
                break;
            case "photoCropperFrag":
                // The cropper state goes back to 0 before leaving, and the screen to return to
                // comes from AppState.
                appStateCompanion.setCropperState(0);
                screenNavigator.switchScreen(this.activity, appStateCompanion.getCropperReturnScreen(), "photoCropperFrag");
                break;
            case "picsScreenFrag":
                // No switch happens here; the back press is delivered as the "myPicsScreenBack"
                // event to whoever listens for it.
                EventBus.post("myPicsScreenBack");
                break;
            case "mainScreenFrag":
                ServerData.INSTANCE.appExit(this.activity, "splashScreen");
                break;
            case "myPhotoFrag":
                screenNavigator.switchScreen(this.activity, "picsScreenFrag", "myPhotoFrag");
                break;
            case "showPreviewFrag":
                screenNavigator.switchScreen(this.activity, "picsScreenFrag", "showPreviewFrag");
                break;
            case "waitScreenFrag":
                if (BillingManager.Companion.isPurchased()) {
                    ServerData.INSTANCE.appExit(this.activity, "splashScreen");
                } else {
                    screenNavigator.addScreen(this.activity, "mainScreenFrag");
                }
                break;
            case "limboFrag":
                screenNavigator.addScreen(this.activity, "mainScreenFrag");
                break;
            // A back press on any other screen name does nothing.
            default:
                break;
        }
    }

    public final void onFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            this.activity.runOnUiThread(
                    () -> moveToLimbo(this)
            );
        } else if (ScreenNavigator.INSTANCE.isReady()) {
            // Posted rather than run inline, so the switch happens after the focus callback
            // returns; resumeScreen checks readiness again because it may change in between.
            new Handler(Looper.getMainLooper()).post(
                    () -> resumeScreen(this)
            );
        }
    }

    private final void dismissPopup() {
        AppState.AppStateCompanion appStateCompanion = AppState.Companion;
        // The last popup in the list is the newest, and it is removed from the list only after it
        // has been dismissed.
        PopupWindow window = (PopupWindow) CollectionsKt.lastOrNull(appStateCompanion.getOpenPopups());
        if (window != null) {
            window.dismiss();
            CollectionsKt.removeLastOrNull(appStateCompanion.getOpenPopups());
        }
    }

    private static final void finishSplash(SplashNavigator splashNavigator) {
        ScreenNavigator.INSTANCE.setCurrentScreen("splashScreen");
        splashNavigator.activity.finish();
    }

    private static final void resumeScreen(SplashNavigator splashNavigator) {
        FragmentActivity activity = splashNavigator.activity;
        // The posted action can run after the activity is gone, so it stops when the activity is
        // destroyed or finishing.
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        ScreenNavigator screenNavigator = ScreenNavigator.INSTANCE;
        if (screenNavigator.isReady()) {
            // Past the deadline the current screen is restored; before it, picsScreenFrag is
            // shown. E.g. with deadline 5000, uptime 6000 picks the current screen and uptime 4000
            // picks picsScreenFrag. uptimeMillis doesn't advance during deep sleep, and
            // "limboFrag" is the screen being left.
            screenNavigator.switchScreen(activity, SystemClock.uptimeMillis() > AppState.Companion.getLimboDeadline() ? screenNavigator.getCurrentScreen() : "picsScreenFrag", "limboFrag");
        }
    }

    private static final void moveToLimbo(SplashNavigator splashNavigator) {
        ScreenNavigator screenNavigator = ScreenNavigator.INSTANCE;
        String currentScreen = screenNavigator.getCurrentScreen();
        // Only the two preview screens go to limbo, and losing focus elsewhere changes nothing.
        // The preview is marked hidden before the switch, and onEnterLimbo runs after it.
        if ("showPreviewFrag".equals(currentScreen)) {
            AppState.AppStateCompanion appStateCompanion = AppState.Companion;
            appStateCompanion.setPreviewVisible(false);
            screenNavigator.switchScreen(splashNavigator.activity, "limboFrag", "showPreviewFrag");
            appStateCompanion.onEnterLimbo();
        } else if ("myPhotoFrag".equals(currentScreen)) {
            AppState.AppStateCompanion appStateCompanion = AppState.Companion;
            appStateCompanion.setPreviewVisible(false);
            screenNavigator.switchScreen(splashNavigator.activity, "limboFrag", "myPhotoFrag");
            appStateCompanion.onEnterLimbo();
        }
    }
}
