/*
 * Keeps the app's settings in one private SharedPreferences file named after the package, and
 * exposes each setting as a small inner-class handle that holds only a key and a default. Handles
 * keep no cached value: every read goes to the shared prefs object and every write opens a new
 * editor, so a handle sees another's writes at once. Writes use apply, except for the crash flag,
 * which uses commit. Indexed and id-keyed handles add the index or id to the key, and can fall
 * back to a per-entry default stored under the key plus "def". Outside code gets an instance
 * through Companion, because the constructor is private.
 */
package app.billing;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Color;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

import util.SettingsFactory;

public final class AppPrefs extends ContextWrapper {
    /**
     * This is the only route to an instance: PrefsFactory hands the private constructor to
     * SettingsFactory as a one-argument function that takes a Context.
     */
    public static final PrefsFactory Companion = new PrefsFactory();
    private final IntPref adViewedCountPref$delegate;
    private final BoolPref buyerDataSentPref$delegate;
    private final BoolPref checkedPremiumPref$delegate;
    private final StringPref chosenPhotoPref$delegate;
    private final LongPref disableAdsStartPref$delegate;
    private final IndexedBoolPref fireworksPref$delegate;
    private final FloatPref intensityMyWallPref$delegate;
    private final IntPref itemIdPref$delegate;
    private final StringPref lastAnrPref$delegate;
    private final String[] layerNames;
    private final IndexedBoolPref lockedWallpapersPref$delegate;
    private final IndexedIntPref melodyPref$delegate;
    private final StringPref myFilesListPref$delegate;
    private final FloatPref opacityMyWallPref$delegate;
    private final IntPref photoBackColorPref$delegate;
    private final IdBoolPref photoLikeStatusPref$delegate;
    /**
     * Every handle below shares this one store and reaches it through AppPrefs.this, so a handle
     * can't be built without an enclosing AppPrefs.
     */
    private final SharedPreferences prefs;
    private final CommitBoolPref restartedAfterCrashPref$delegate;
    private final IndexedBoolPref roofLayerPref$delegate;
    private final IntPref savedOrientationPref$delegate;
    private final BoolPref showPersonalizedAdPref$delegate;
    private final BoolPref showRedCirclePref$delegate;
    private final FloatPref sizeMyWallPref$delegate;
    private final IndexedFloatPref snowIntensityPref$delegate;
    private final IndexedFloatPref snowOpacityPref$delegate;
    private final IndexedFloatPref snowSizePref$delegate;
    private final IntPref snowDirMyWallPref$delegate;
    private final IndexedIntPref snowDirPref$delegate;
    private final IndexedFloatPref snowVelocityPref$delegate;
    private final BoolPref soundPref$delegate;
    private final IndexedBoolPref treeLayerPref$delegate;
    private final FloatPref velocityMyWallPref$delegate;
    private final IndexedBoolPref windowsLayerPref$delegate;

    private AppPrefs(Context context) {
        super(context);
        // The store name is the package name, so an AppPrefs built from any Context of the same
        // app uses the same file.
        this.prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // For the int and float handles, the last two arguments are a range that is only stored
        // and handed out by getMinValue and getMaxValue; setValue writes any value unchecked, so
        // callers enforce the range themselves.
        this.itemIdPref$delegate = new IntPref("itemId", 1000, 0.0f, 0.0f);
        this.chosenPhotoPref$delegate = new StringPref("chosenPhoto", "0.png");
        // Each index has its own keys: index 2 reads "snowDir2", falls back to "snowDirdef2", then
        // to 3.
        this.snowDirPref$delegate = new IndexedIntPref("snowDir", 3, 0.0f, 0.0f);
        // Each float default here lies inside its own range, e.g. 0.002 between 0.0003 and 0.005,
        // and resetToDefault writes the default as is.
        this.snowVelocityPref$delegate = new IndexedFloatPref("sVelocity", 0.002f, 3.0E-4f, 0.005f);
        this.snowIntensityPref$delegate = new IndexedFloatPref("sIntensit", 560.0f, 70.0f, 900.0f);
        this.snowOpacityPref$delegate = new IndexedFloatPref("sOpacity", 0.8f, 0.3f, 1.0f);
        this.snowSizePref$delegate = new IndexedFloatPref("sSize", 1.0f, 0.5f, 1.4f);
        this.fireworksPref$delegate = new IndexedBoolPref("fireworks", true);
        // The "MyWall" handles hold one value each under a single key, instead of one value per
        // index; the velocity handle has its own default and range, different from the indexed
        // one.
        this.snowDirMyWallPref$delegate = new IntPref("snowDirMyWall", 3, 0.0f, 0.0f);
        this.velocityMyWallPref$delegate = new FloatPref("sVelocityMyWall", 0.0016f, 8.0E-4f, 0.006f);
        this.intensityMyWallPref$delegate = new FloatPref("sIntensitMyWall", 560.0f, 70.0f, 900.0f);
        this.opacityMyWallPref$delegate = new FloatPref("sOpacityMyWall", 1.0f, 0.3f, 1.0f);
        this.sizeMyWallPref$delegate = new FloatPref("sSizeMyWall", 1.0f, 0.5f, 1.4f);
        this.roofLayerPref$delegate = new IndexedBoolPref("roofL", true);
        this.treeLayerPref$delegate = new IndexedBoolPref("treeL", true);
        this.windowsLayerPref$delegate = new IndexedBoolPref("windowsL", true);
        // The names are listed in the same order as the roof, tree and windows handles built just
        // above.
        this.layerNames = new String[]{"Roof", "Tree", "Windows"};
        this.soundPref$delegate = new BoolPref("sound", true);
        this.melodyPref$delegate = new IndexedIntPref("melody", 1, 0.0f, 0.0f);
        this.buyerDataSentPref$delegate = new BoolPref("buyerDataSent", false);
        this.checkedPremiumPref$delegate = new BoolPref("checkedPremiumStatus", false);
        this.adViewedCountPref$delegate = new IntPref("nrOfAdViewed", 0, 0.0f, 0.0f);
        this.showRedCirclePref$delegate = new BoolPref("showRedCircle", true);
        this.lockedWallpapersPref$delegate = new IndexedBoolPref("lockedWallpapers", true);
        // The crash flag uses CommitBoolPref, so its write has reached disk by the time setValue
        // returns.
        this.restartedAfterCrashPref$delegate = new CommitBoolPref("restartedFromSharedLibraryCrash", false);
        // parseColor turns the six-digit hex into an opaque ARGB int with alpha 0xFF, which
        // IntPref stores like any other int.
        this.photoBackColorPref$delegate = new IntPref("photoBackColor", Color.parseColor("#9ecfc0"), 0.0f, 0.0f);
        this.savedOrientationPref$delegate = new IntPref("savedOrientationPhoto", 3, 0.0f, 0.0f);
        this.myFilesListPref$delegate = new StringPref("myFilesList", "");
        this.photoLikeStatusPref$delegate = new IdBoolPref("photoItemLikeStatus", false);
        this.lastAnrPref$delegate = new StringPref("lastANR", " ");
        // LongPref takes no default; an unset key reads as 0.
        this.disableAdsStartPref$delegate = new LongPref("disableAdsStartTime");
        this.showPersonalizedAdPref$delegate = new BoolPref("showPersonalizedAd", true);
    }

    public final IntPref getItemIdPref() {
        return this.itemIdPref$delegate;
    }

    public final StringPref getChosenPhotoPref() {
        return this.chosenPhotoPref$delegate;
    }

    public final void setNewChosenPhoto() {
        // The file name is the current millisecond count plus ".png", e.g. 123456 becomes
        // "123456.png"; two calls within the same millisecond store the same name.
        this.chosenPhotoPref$delegate.setValue(System.currentTimeMillis() + ".png");
    }

    public final IndexedIntPref getSnowDirPref() {
        return this.snowDirPref$delegate;
    }

    public final IndexedFloatPref getSnowVelocityPref() {
        return this.snowVelocityPref$delegate;
    }

    public final IndexedFloatPref getSnowIntensityPref() {
        return this.snowIntensityPref$delegate;
    }

    public final IndexedFloatPref getSnowOpacityPref() {
        return this.snowOpacityPref$delegate;
    }

    public final IndexedFloatPref getSnowSizePref() {
        return this.snowSizePref$delegate;
    }

    public final IndexedBoolPref getFireworksPref() {
        return this.fireworksPref$delegate;
    }

    public final IntPref getSnowDirMyWallPref() {
        return this.snowDirMyWallPref$delegate;
    }

    public final FloatPref getVelocityMyWallPref() {
        return this.velocityMyWallPref$delegate;
    }

    public final FloatPref getIntensityMyWallPref() {
        return this.intensityMyWallPref$delegate;
    }

    public final FloatPref getOpacityMyWallPref() {
        return this.opacityMyWallPref$delegate;
    }

    public final FloatPref getSizeMyWallPref() {
        return this.sizeMyWallPref$delegate;
    }

    public final IndexedBoolPref getRoofLayerPref() {
        return this.roofLayerPref$delegate;
    }

    public final IndexedBoolPref getTreeLayerPref() {
        return this.treeLayerPref$delegate;
    }

    public final IndexedBoolPref getWindowsLayerPref() {
        return this.windowsLayerPref$delegate;
    }

    /**
     * Returns the field's own array, not a copy, so writing into it changes what every later
     * caller sees.
     */
    public final String[] getLayerNames() {
        return this.layerNames;
    }

    public final BoolPref getSoundPref() {
        return this.soundPref$delegate;
    }

    public final IndexedIntPref getMelodyPref() {
        return this.melodyPref$delegate;
    }

    public final BoolPref getBuyerDataSentPref() {
        return this.buyerDataSentPref$delegate;
    }

    public final BoolPref getCheckedPremiumPref() {
        return this.checkedPremiumPref$delegate;
    }

    public final IntPref getAdViewedCountPref() {
        return this.adViewedCountPref$delegate;
    }

    public final BoolPref getShowRedCirclePref() {
        return this.showRedCirclePref$delegate;
    }

    public final IndexedBoolPref getLockedWallpapersPref() {
        return this.lockedWallpapersPref$delegate;
    }

    public final CommitBoolPref getRestartedAfterCrashPref() {
        return this.restartedAfterCrashPref$delegate;
    }

    public final IntPref getPhotoBackColorPref() {
        return this.photoBackColorPref$delegate;
    }

    public final IntPref getSavedOrientationPref() {
        return this.savedOrientationPref$delegate;
    }

    public final StringPref getMyFilesListPref() {
        return this.myFilesListPref$delegate;
    }

    public final IdBoolPref getPhotoLikeStatusPref() {
        return this.photoLikeStatusPref$delegate;
    }

    public final StringPref getLastAnrPref() {
        return this.lastAnrPref$delegate;
    }

    public final LongPref getDisableAdsStartPref() {
        return this.disableAdsStartPref$delegate;
    }

    public final BoolPref getShowPersonalizedAdPref() {
        return this.showPersonalizedAdPref$delegate;
    }

    /**
     * A single-key int setting; its min and max are kept for callers and don't affect reads or
     * writes.
     */
    public final class IntPref {
        private final int defaultValue;
        private final String key;
        private final float maxValue;
        private final float minValue;

        public IntPref(String name, int defaultValue, float minValue, float maxValue) {
            this.key = name;
            this.defaultValue = defaultValue;
            this.minValue = minValue;
            this.maxValue = maxValue;
        }

        public final int getValue() {
            // Returns the constructor default only while the key is absent; SharedPreferences
            // throws ClassCastException if the key holds a value that isn't an int.
            return AppPrefs.this.prefs.getInt(this.key, this.defaultValue);
        }

        public final void setValue(int value) {
            // apply updates the in-memory map at once and writes the file in the background, so a
            // getValue right after already sees the new value.
            AppPrefs.this.prefs.edit().putInt(this.key, value).apply();
        }

        public final float getMinValue() {
            return this.minValue;
        }

        public final float getMaxValue() {
            return this.maxValue;
        }

        /**
         * Reports whether the reset changed anything: stored 5 with default 1000 writes 1000 and
         * returns true, while a value already at 1000 returns false. The re-read works because
         * apply has already updated memory.
         */
        public final boolean resetToDefault() {
            int value = getValue();
            AppPrefs.this.prefs.edit().putInt(this.key, this.defaultValue).apply();
            return getValue() != value;
        }
    }

    /**
     * A single-key string setting; putting null removes the key in SharedPreferences, so
     * setValue(null) makes getValue return the default again.
     */
    public final class StringPref {
        private final String defaultValue;
        private final String key;

        public StringPref(String name, String defaultValue) {
            this.key = name;
            this.defaultValue = defaultValue;
        }

        public final String getValue() {
            return AppPrefs.this.prefs.getString(this.key, this.defaultValue);
        }

        public final void setValue(String value) {
            AppPrefs.this.prefs.edit().putString(this.key, value).apply();
        }
    }

    /**
     * The float counterpart of IntPref, with the same stored-only range.
     */
    public final class FloatPref {
        private final float defaultValue;
        private final String key;
        private final float maxValue;
        private final float minValue;

        public FloatPref(String name, float defaultValue, float minValue, float maxValue) {
            this.key = name;
            this.defaultValue = defaultValue;
            this.minValue = minValue;
            this.maxValue = maxValue;
        }

        public final float getValue() {
            return AppPrefs.this.prefs.getFloat(this.key, this.defaultValue);
        }

        public final void setValue(float value) {
            AppPrefs.this.prefs.edit().putFloat(this.key, value).apply();
        }

        public final float getMinValue() {
            return this.minValue;
        }

        public final float getMaxValue() {
            return this.maxValue;
        }

        public final boolean resetToDefault() {
            float value = getValue();
            AppPrefs.this.prefs.edit().putFloat(this.key, this.defaultValue).apply();
            // The comparison is exact; a stored NaN never equals the re-read default, so the
            // method reports a change.
            return !(getValue() == value);
        }
    }

    // Each index has its own value (key + index) and its own default (key + "def" + index).
    public final class IndexedIntPref {
        private final int defaultValue;
        private final String key;
        private final float maxValue;
        private final float minValue;

        public IndexedIntPref(String name, int defaultValue, float minValue, float maxValue) {
            this.key = name;
            this.defaultValue = defaultValue;
            this.minValue = minValue;
            this.maxValue = maxValue;
        }

        /**
         * The value comes from a two-level fallback: the value key, then the per-index default
         * key, then the constructor default.
         */
        public final int getValue(int index) {
            return AppPrefs.this.prefs.getInt(this.key + index, getDefault(index));
        }

        /**
         * For name "melody" and index 0 the key is "melodydef0", read with the constructor default
         * when it is absent.
         */
        private final int getDefault(int index) {
            return AppPrefs.this.prefs.getInt(this.key + "def" + index, this.defaultValue);
        }

        /**
         * Writes only the value key and leaves the per-index default untouched, so resetToDefault
         * can still restore it.
         */
        public final void setValue(int value, int index) {
            AppPrefs.this.prefs.edit().putInt(this.key + index, value).apply();
        }

        // The current value follows the new default only while it still equals the old default.
        public final void setDefault(int value, int index) {
            // Trace with default 1: if the value is 1, setDefault(4, 0) stores 4 as both default
            // and value; if the value is 2, the same call stores only the default and leaves 2.
            // The test reads the old default, because it runs before either write.
            if (getValue(index) == getDefault(index)) {
                AppPrefs.this.prefs.edit().putInt(this.key + "def" + index, value).apply();
                setValue(value, index);
            } else {
                AppPrefs.this.prefs.edit().putInt(this.key + "def" + index, value).apply();
            }
        }

        public final float getMinValue() {
            return this.minValue;
        }

        public final float getMaxValue() {
            return this.maxValue;
        }

        /**
         * Restores the stored per-index default if one exists, otherwise the constructor default,
         * and returns whether the value changed.
         */
        public final boolean resetToDefault(int index) {
            int value = getValue(index);
            setValue(getDefault(index), index);
            return getValue(index) != value;
        }
    }

    // Each index has its own value (key + index) and its own default (key + "def" + index).
    public final class IndexedFloatPref {
        private final float defaultValue;
        private final String key;
        private final float maxValue;
        private final float minValue;

        public IndexedFloatPref(String name, float defaultValue, float minValue, float maxValue) {
            this.key = name;
            this.defaultValue = defaultValue;
            this.minValue = minValue;
            this.maxValue = maxValue;
        }

        public final float getValue(int index) {
            return AppPrefs.this.prefs.getFloat(this.key + index, getDefault(index));
        }

        private final float getDefault(int index) {
            return AppPrefs.this.prefs.getFloat(this.key + "def" + index, this.defaultValue);
        }

        public final void setValue(float value, int index) {
            AppPrefs.this.prefs.edit().putFloat(this.key + index, value).apply();
        }

        // The current value follows the new default only while it still equals the old default.
        public final void setDefault(float value, int index) {
            // The equality is exact, so a value that differs from the old default by any amount
            // counts as user-set and keeps its value.
            if (getValue(index) == getDefault(index)) {
                AppPrefs.this.prefs.edit().putFloat(this.key + "def" + index, value).apply();
                setValue(value, index);
            } else {
                AppPrefs.this.prefs.edit().putFloat(this.key + "def" + index, value).apply();
            }
        }

        public final float getMinValue() {
            return this.minValue;
        }

        public final float getMaxValue() {
            return this.maxValue;
        }

        /**
         * Works like the int version, with exact float equality for the change test.
         */
        public final boolean resetToDefault(int index) {
            float value = getValue(index);
            setValue(getDefault(index), index);
            return !(getValue(index) == value);
        }
    }

    /**
     * A single-key boolean written with apply.
     */
    public final class BoolPref {
        private final boolean defaultValue;
        private final String key;

        public BoolPref(String name, boolean defaultValue) {
            this.key = name;
            this.defaultValue = defaultValue;
        }

        public final boolean getValue() {
            return AppPrefs.this.prefs.getBoolean(this.key, this.defaultValue);
        }

        public final void setValue(boolean value) {
            AppPrefs.this.prefs.edit().putBoolean(this.key, value).apply();
        }
    }

    // Each index has its own value (key + index) and its own default (key + "def" + index).
    public final class IndexedBoolPref {
        private final boolean defaultValue;
        private final String key;

        public IndexedBoolPref(String name, boolean defaultValue) {
            this.key = name;
            this.defaultValue = defaultValue;
        }

        public final boolean getValue(int index) {
            return AppPrefs.this.prefs.getBoolean(this.key + index, getDefault(index));
        }

        private final boolean getDefault(int index) {
            return AppPrefs.this.prefs.getBoolean(this.key + "def" + index, this.defaultValue);
        }

        public final void setValue(boolean value, int index) {
            AppPrefs.this.prefs.edit().putBoolean(this.key + index, value).apply();
        }

        // The current value follows the new default only while it still equals the old default.
        public final void setDefault(boolean value, int index) {
            if (getValue(index) == getDefault(index)) {
                AppPrefs.this.prefs.edit().putBoolean(this.key + "def" + index, value).apply();
                setValue(value, index);
            } else {
                AppPrefs.this.prefs.edit().putBoolean(this.key + "def" + index, value).apply();
            }
        }

        /**
         * Returns true only when the value flipped to the per-index default, and false if it
         * already matched.
         */
        public final boolean resetToDefault(int index) {
            boolean value = getValue(index);
            setValue(getDefault(index), index);
            return getValue(index) != value;
        }

        /**
         * Flips the value for one index; an unset index flips its default, e.g. with fireworks
         * default true it stores false for that index.
         */
        public final void toggle(int index) {
            setValue(!getValue(index), index);
        }
    }

    // Writes synchronously with commit() instead of apply().
    public final class CommitBoolPref {
        private final boolean defaultValue;
        private final String key;

        public CommitBoolPref(String name, boolean defaultValue) {
            this.key = name;
            this.defaultValue = defaultValue;
        }

        public final boolean getValue() {
            return AppPrefs.this.prefs.getBoolean(this.key, this.defaultValue);
        }

        public final void setValue(boolean value) {
            // commit blocks the calling thread on disk I/O and returns whether it succeeded; that
            // result is dropped here.
            AppPrefs.this.prefs.edit().putBoolean(this.key, value).commit();
        }
    }

    /**
     * A boolean keyed by a string id: id "abc" reads "photoItemLikeStatusabc", then
     * "photoItemLikeStatusdefabc", then false.
     */
    public final class IdBoolPref {
        private final boolean defaultValue;
        private final String key;

        public IdBoolPref(String name, boolean defaultValue) {
            this.key = name;
            this.defaultValue = defaultValue;
        }

        public final boolean getValue(String id) {
            return AppPrefs.this.prefs.getBoolean(this.key + id, getDefault(id));
        }

        private final boolean getDefault(String id) {
            return AppPrefs.this.prefs.getBoolean(this.key + "def" + id, this.defaultValue);
        }

        public final void setValue(boolean value, String id) {
            AppPrefs.this.prefs.edit().putBoolean(this.key + id, value).apply();
        }
    }

    public final class LongPref {
        private final String key;

        public LongPref(String name) {
            this.key = name;
        }

        /**
         * Returns 0 when the key was never written, which callers can't tell apart from an
         * explicit 0.
         */
        public final long getValue() {
            return AppPrefs.this.prefs.getLong(this.key, 0L);
        }

        public final void setValue(long value) {
            AppPrefs.this.prefs.edit().putLong(this.key, value).apply();
        }
    }

    /**
     * The factory type behind Companion; its constructor is private, so Companion is its only
     * instance.
     */
    public static final class PrefsFactory extends SettingsFactory<AppPrefs> {
        /**
         * A Kotlin function reference of arity 1 to the AppPrefs Context constructor, described by
         * name and JVM signature; invoking it builds a new AppPrefs.
         */
        static final class PrefsConstructor extends FunctionReferenceImpl implements Function1 {
            public static final PrefsConstructor INSTANCE = new PrefsConstructor();

            PrefsConstructor() {
                super(1, AppPrefs.class, "<init>", "<init>(Landroid/content/Context;)V", 0);
            }

            @Override
            public Object invoke(Object context) {
                // Casts the argument, so anything other than a Context throws ClassCastException.
                return create((Context) context);
            }

            public final AppPrefs create(Context context) {
                return new AppPrefs(context);
            }
        }

        private PrefsFactory() {
            super((Function1) PrefsConstructor.INSTANCE);
        }
    }

    // The photo preview's launches since a wallpaper was last set from it (PreviewFragment clears it).
    private final IntPref previewLaunchCountPref = new IntPref("previewLaunchCount", 0, 0.0f, 0.0f);

    /**
     * The handle is built by a field initializer, which Java runs after super(context) and before
     * the constructor body assigns prefs; that order causes no problem, because IntPref touches
     * prefs only when read or written.
     */
    public final IntPref previewLaunchCount() {
        return this.previewLaunchCountPref;
    }
}
