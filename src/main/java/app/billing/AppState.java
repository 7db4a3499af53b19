package app.billing;

import android.os.SystemClock;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's shared in-memory state. Java callers reach it through {@link #Companion} (also named
 * companion and INSTANCE); Kotlin callers use the static members. Each value is held once, so a
 * change made under one name is read under the others.
 */
public final class AppState {
    public static final AppStateCompanion Companion = new AppStateCompanion();
    public static final AppStateCompanion companion = Companion;
    public static final AppStateCompanion INSTANCE = Companion;

    /** The open popups, newest last: the back button closes the last one first. */
    public static final List<PopupWindow> popups = new ArrayList<>();
    public static final List<PopupWindow> popupWindows = popups;

    // Rebuild flags, one slot for the in-app preview (0) and one for the live wallpaper (1).
    // A writer fills them with true; each effect rebuilds from the prefs and clears its slot.
    private static final boolean[] snowFlags = new boolean[2];
    private static final boolean[] roofFlags = new boolean[2];
    private static final boolean[] backLightFlags = new boolean[2];
    private static final boolean[] treeFlags = new boolean[2];
    private static final boolean[] windowFlags = new boolean[2];
    private static final boolean[] smokeFlags = new boolean[2];
    private static final boolean[] burstFlags = new boolean[5];
    /** Full reload of the preview (0) and of the live wallpaper (1). */
    private static final boolean[] reloadFlags = new boolean[2];

    public static boolean musicResetRequested;
    public static boolean isInForeground;
    public static long clickBlockedUntil;
    public static int selectedItemId;
    public static boolean skipDownloads;
    /** Version folder of the catalogue pictures on the picture host. */
    public static int version = 1;

    private static boolean roofLights = true;
    private static boolean treeLights = true;
    private static boolean windowLights = true;
    private static boolean activityVisible;
    private static boolean previewShown;
    private static boolean previewCreated;
    private static boolean loading;
    private static boolean destroyed;
    private static boolean shareTimerRunning;
    private static int sourceType;
    private static int state;
    private static int pendingReward;
    private static int screenHeight;
    /** Result of the photo cropper: -1 done, 0 cancelled, 4 no permission, 1 nothing pending. */
    private static int cropResult = 1;
    private static String cropperReturnScreen = "myPhotoFrag";
    private static long startTime;
    private static long ignoreInputUntil;
    private static long limboDeadline;

    private AppState() {
    }

    public static List<PopupWindow> popupWindows() {
        return popups;
    }

    public static boolean isDebug() {
        return false;
    }

    public static int versionCode() {
        return 1;
    }

    /** Forgets what belongs to the screens being torn down: their popups and loading state. */
    public static void reset() {
        popups.clear();
        loading = false;
        previewShown = false;
    }

    public static void setStartTime(long time) {
        startTime = time;
    }

    public static void setDestroyed(boolean isDestroyed) {
        destroyed = isDestroyed;
    }

    public static void setState(int newState) {
        state = newState;
    }

    public static void setShareTimerRunning(boolean running) {
        shareTimerRunning = running;
    }

    public static boolean isShareTimerRunning() {
        return shareTimerRunning;
    }

    public static int getCurrentWallpaper() {
        return selectedItemId;
    }

    public static void setPendingReward(int reward) {
        pendingReward = reward;
    }

    public static void setPreviewShown(boolean shown) {
        previewShown = shown;
    }

    public static void setPreviewCreated(boolean created) {
        previewCreated = created;
    }

    public static void setIgnoreInputUntil(long time) {
        ignoreInputUntil = time;
    }

    public static void setLoading(boolean isLoading) {
        loading = isLoading;
    }

    public static boolean isBusy() {
        return loading;
    }

    public static boolean[] getRefreshFlags() {
        return reloadFlags;
    }

    public static int getCropResult() {
        return cropResult;
    }

    public static void setCropResult(int result) {
        cropResult = result;
    }

    public static void setScreenHeight(int height) {
        screenHeight = height;
    }

    public static final class AppStateCompanion {
        private AppStateCompanion() {
        }

        public List<PopupWindow> getPopups() {
            return popups;
        }

        public List<PopupWindow> getPopupWindows() {
            return popups;
        }

        public List<PopupWindow> getOpenPopups() {
            return popups;
        }

        /** Dismisses every open popup. */
        public void clear() {
            for (PopupWindow window : new ArrayList<>(popups)) {
                window.dismiss();
            }
            popups.clear();
        }

        public boolean[] snowValues() {
            return snowFlags;
        }

        public boolean[] getSnowRebuildFlags() {
            return snowFlags;
        }

        public boolean[] roofLightsValues() {
            return roofFlags;
        }

        public boolean[] getRoofRedrawFlags() {
            return roofFlags;
        }

        public boolean[] getBackLightsRebuildFlags() {
            return backLightFlags;
        }

        public boolean[] treeLightsValues() {
            return treeFlags;
        }

        public boolean[] windowLightsValues() {
            return windowFlags;
        }

        public boolean[] getLightRebuildFlags() {
            return windowFlags;
        }

        public boolean[] getSmokeRedrawFlags() {
            return smokeFlags;
        }

        public boolean[] getBurstFlags() {
            return burstFlags;
        }

        public boolean hasRoofLights() {
            return roofLights;
        }

        public boolean hasTreeLights() {
            return treeLights;
        }

        public boolean hasWindowLights() {
            return windowLights;
        }

        public void setSoundChanged(boolean changed) {
            musicResetRequested = changed;
        }

        public void setRefreshNeeded(boolean needed) {
            musicResetRequested = needed;
        }

        public void setActivityVisible(boolean visible) {
            activityVisible = visible;
        }

        /** The wallpaper the user set, kept in the prefs, which the settings screen opens first. */
        public int selectedMode() {
            return AppPrefs.Companion.getCreated().getItemIdPref().getValue();
        }

        public void setSourceType(int type) {
            sourceType = type;
        }

        /** The scene data of the user's-photo wallpaper ships in the assets. */
        public boolean isAssetMode() {
            return sourceType == 1;
        }

        public int getPicsVersion() {
            return version;
        }

        public void setCropperState(int cropperState) {
            cropResult = cropperState;
        }

        public String getCropperReturnScreen() {
            return cropperReturnScreen;
        }

        public long getLimboDeadline() {
            return limboDeadline;
        }

        public void setPreviewVisible(boolean visible) {
            previewShown = visible;
        }

        /** A return from limbo within two seconds goes back to the pictures screen. */
        public void onEnterLimbo() {
            limboDeadline = SystemClock.uptimeMillis() + 2000;
        }
    }

    // The scene sets which light layers its wallpaper's data has (read by hasRoofLights() and the like).
    public static void setLightLayers(boolean roof, boolean tree, boolean windows) {
        roofLights = roof;
        treeLights = tree;
        windowLights = windows;
    }

    // Where the photo picker goes back to (getCropperReturnScreen): the preview or the photos tab.
    public static void setCropperReturnScreen(String screen) {
        cropperReturnScreen = screen;
    }
}
