/*
 * Turns instruction JSON into an InstructionsPojo wrapped in a DataEnsemble, either from one fixed
 * bundled asset or from per-res instruction files. Unless AppState is in asset mode,
 * getRawUnzippedData first unzips the given archive with an unzipper chosen by storage type. It
 * then reads the orientation-specific file from assets or from a storage folder. After parsing it
 * seeds per-res preference defaults for snow, three layer toggles and melody, and writes the
 * button names into the preference layer-name array. Any exception there is printed, sent to
 * Crashlytics and turned into null.
 */
package zenvedor.christmastree.decoders;

import android.content.Context;

import app.billing.AppPrefs;
import app.billing.AppState;
import app.billing.AssetStorage;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.google.gson.Gson;

import kotlin.Unit;

import kotlin.collections.ArraysKt;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import kotlin.text.Charsets;

public final class Decrypt {
    /**
     * Runs UnzipSP for storage type 1 and UnzipLW for type 3; every other type unzips nothing and
     * returns true. The flag is read as soon as unzip returns, so only an error callback made
     * before then makes the result false, and that case is also recorded to Crashlytics.
     */
    private final boolean unzipFilesOk(File file, Context context, int storageType, boolean isLandscape) {
        // A Ref holder, since the anonymous callbacks can only capture effectively final locals
        // yet must set the flag.
        final Ref.BooleanRef error = new Ref.BooleanRef();
        if (storageType != 1) {
            if (storageType == 3) {
                Context applicationContext = context.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                UnzipManagement.UnzipLW unzipLW = new UnzipManagement.UnzipLW(applicationContext);
                String absolutePath = file.getAbsolutePath();
                Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
                unzipLW.unzip(absolutePath, isLandscape, new Function0() {
                    public final void markError() {
                        error.element = true;
                    }

                    @Override
                    public Object invoke() {
                        markError();
                        return Unit.INSTANCE;
                    }
                });
            }
        } else {
            Context applicationContext = context.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
            UnzipManagement.UnzipSP unzipSP = new UnzipManagement.UnzipSP(applicationContext);
            String absolutePath = file.getAbsolutePath();
            Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
            unzipSP.unzip(absolutePath, isLandscape, new Function0() {
                public final void markError() {
                    error.element = true;
                }

                @Override
                public Object invoke() {
                    markError();
                    return Unit.INSTANCE;
                }
            });
        }
        if (!error.element) {
            return true;
        }
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Error unzipping files"));
        return false;
    }

    /**
     * A null asset read returns null without touching AppState. Unlike getRawUnzippedData, this
     * sets no preference defaults and uses id -1 rather than a res number.
     */
    public final DataEnsemble getMyWallData(Context c) {
        Intrinsics.checkNotNullParameter(c, "c");
        String assetText = new AssetStorage().readAssetText(c, "myw/myw");
        if (assetText == null) {
            return null;
        }
        InstructionsPojo instructionsPojo = new Gson().fromJson(assetText, InstructionsPojo.class);
        // Set after parsing, so a Gson exception, which this method does not catch, leaves the
        // source type unchanged.
        AppState.Companion.setSourceType(1);
        return new DataEnsemble(-1, instructionsPojo);
    }

    /**
     * Returns null when unzipping reports an error, when the storage file read gives null, or when
     * anything throws. res names the asset directory and keys every preference default set below.
     */
    public final DataEnsemble getRawUnzippedData(Context c, File zipFile, int res, int storageType, float sw, float sh) {
        Intrinsics.checkNotNullParameter(c, "c");
        try {
            // Equal sides count as landscape: sw 1080, sh 1920 is portrait and reads p_inst.txt,
            // while 1920 by 1080 or 1000 by 1000 reads l_inst.txt.
            boolean isLandscape = sw >= sh;
            AppState.AppStateCompanion appStateCompanion = AppState.Companion;
            if (!appStateCompanion.isAssetMode()) {
                // Outside asset mode a null zipFile throws here, and the catch below returns null.
                Intrinsics.checkNotNull(zipFile);
                if (!unzipFilesOk(zipFile, c, storageType, isLandscape)) {
                    return null;
                }
            }
            // Storage types 3 and 4 read from lw/mfiles; 1, 2 and any other value keep sp/mfiles.
            // Only the non-asset branch uses this folder.
            String folder = "sp" + File.separator + "mfiles";
            if (storageType != 1) {
                if (storageType != 2) {
                    if (storageType != 3) {
                        if (storageType == 4) {
                            folder = "lw" + File.separator + "mfiles";
                        }
                    } else {
                        folder = "lw" + File.separator + "mfiles";
                    }
                } else {
                    folder = "sp" + File.separator + "mfiles";
                }
            } else {
                folder = "sp" + File.separator + "mfiles";
            }
            AppPrefs appPrefs = AppPrefs.Companion.getInstance(c.getApplicationContext());
            String fileName = "l_inst.txt";
            String instructionsText = "";
            // The asset path ignores folder and uses res as the directory: res 7 in landscape
            // opens 7/l_inst.txt.
            if (appStateCompanion.isAssetMode()) {
                InputStream instructionsStream = c.getAssets().open(res + "/" + (isLandscape ? "l" : "p") + "_inst.txt");
                Intrinsics.checkNotNullExpressionValue(instructionsStream, "open(...)");
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(instructionsStream, Charsets.UTF_8), 8192);
                // closeFinally closes the reader whether or not readText throws, attaching any
                // close failure to the original error.
                try {
                    instructionsText = TextStreamsKt.readText(bufferedReader);
                } catch (Throwable th) {
                    CloseableKt.closeFinally(bufferedReader, th);
                    throw th;
                }
                CloseableKt.closeFinally(bufferedReader, null);
            } else {
                AssetStorage assetStorage = new AssetStorage();
                if (!isLandscape) {
                    fileName = "p_inst.txt";
                }
                instructionsText = assetStorage.readFileText(c, folder, fileName);
                if (instructionsText == null) {
                    return null;
                }
            }
            // A document without a snow object leaves getSnow() null, so the next line throws and
            // the method returns null.
            InstructionsPojo instructionsPojo = new Gson().fromJson(instructionsText, InstructionsPojo.class);
            // Each default is stored against res, so every res keeps its own set; an empty rgba
            // array makes ArraysKt.last below throw.
            appPrefs.getSnowVelocityPref().setDefault(instructionsPojo.getSnow().getSpeed(), res);
            appPrefs.getSnowIntensityPref().setDefault(instructionsPojo.getSnow().getIntensity(), res);
            appPrefs.getSnowOpacityPref().setDefault(ArraysKt.last(instructionsPojo.getSnow().getRgba()), res);
            appPrefs.getSnowDirPref().setDefault(instructionsPojo.getSnow().getDirection(), res);
            boolean hasLights = true;
            // The roof layer defaults on if either roof sparks or back lights are present; the
            // tree and windows layers follow tree sparks and lights the same way.
            appPrefs.getRoofLayerPref().setDefault((instructionsPojo.getRoofSparks() == null && instructionsPojo.getBackLights() == null) ? false : true, res);
            appPrefs.getTreeLayerPref().setDefault(instructionsPojo.getTreeSparks() != null, res);
            if (instructionsPojo.getLights() == null) {
                hasLights = false;
            }
            appPrefs.getWindowsLayerPref().setDefault(hasLights, res);
            appPrefs.getMelodyPref().setDefault(instructionsPojo.getMusic(), res);
            // The first loop reads a button name for every layer slot, and the second writes a
            // slot for every button name. Any difference between the two lengths therefore throws,
            // and the method returns null after the snow and layer defaults are already stored.
            int length = appPrefs.getLayerNames().length;
            for (int i = 0; i < length; i++) {
                appPrefs.getLayerNames()[i] = instructionsPojo.getLightsButtonNames()[i];
            }
            String[] lightsButtonNames = instructionsPojo.getLightsButtonNames();
            int length2 = lightsButtonNames.length;
            int i2 = 0;
            int i3 = 0;
            while (i2 < length2) {
                String buttonName = lightsButtonNames[i2];
                appPrefs.getLayerNames()[i3] = buttonName;
                i2++;
                i3++;
            }
            return new DataEnsemble(res, instructionsPojo);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }
}
