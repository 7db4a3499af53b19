package zenvedor.christmastree.decoders;

import android.content.Context;

import java.io.File;

import app.billing.AssetStorage;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Unpacks a downloaded wallpaper packet into the folder Decrypt reads its instructions from:
 * sp/mfiles for the in-app preview, lw/mfiles for the live wallpaper. Both orientations' files are
 * unpacked; isLandscape only tells which one the caller will read.
 */
public final class UnzipManagement {
    private UnzipManagement() {
    }

    private static void unzipInto(Context context, String area, String absPath, Function0<Unit> onError) {
        String folder = context.getFilesDir().getAbsolutePath() + File.separator + area + File.separator + "mfiles";
        new AssetStorage().extractPacketFile(absPath, folder, true, onError);
    }

    public static final class UnzipSP {
        private final Context context;

        public UnzipSP(Context context) {
            this.context = context;
        }

        public void unzip(String absPath, boolean isLandscape, Function0<Unit> onError) {
            unzipInto(context, "sp", absPath, onError);
        }
    }

    public static final class UnzipLW {
        private final Context context;

        public UnzipLW(Context context) {
            this.context = context;
        }

        public void unzip(String absPath, boolean isLandscape, Function0<Unit> onError) {
            unzipInto(context, "lw", absPath, onError);
        }
    }
}
