/*
 * Shows a titled slider as a PopupWindow over an anchor view and points it at one of four snow
 * preferences. nameId picks the setting and myId picks the preference set. Id 0 uses the MyWall
 * preferences through setQF, while other ids use the snow preferences through setMyId and setQMF.
 * The window joins the shared AppState popups list, each close path pops its last entry, and every
 * slider change sets all snow flags.
 */
package app.popup;

import app.binding.ScrollBarDialogBinding;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.billing.AppPrefs;
import app.billing.AppState;

import java.util.Arrays;
import kotlin.collections.CollectionsKt;

import zenvedor.christmastree.R;

import valsaVio.customs.SpaceBarView;

public final class SpaceBarPopup {

    /**
     * Only an outside touch closes the window and pops the popups list. Other events return false
     * so the popup still receives them.
     */
    private static boolean onTouchDismiss(PopupWindow window, View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            window.dismiss();
            CollectionsKt.removeLastOrNull(AppState.Companion.getPopups());
            return true;
        }
        return false;
    }

    /**
     * Sets every entry of the shared snowValues array to true after any slider change.
     */
    private static void refreshSnow() {
        Arrays.fill(AppState.Companion.snowValues(), true);
    }

    /**
     * Converts using the system display density and truncates the result. For example, 75dp at
     * density 2.625 gives 196.875, so 196px.
     */
    private int dpToPx(float dp) {
        // Get the screen's density scale
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        int px = (int) (dp * scale);
        return px;
    }

    public void showPopup(@NonNull final Activity a, final int nameId, final int myId, @NonNull final View anchor) {
        if (a.isFinishing() || a.isDestroyed() || anchor.getWidth() <= 0)
            return;

        ScrollBarDialogBinding binding = ScrollBarDialogBinding.inflate(a.getLayoutInflater());
        @NonNull AppPrefs p = AppPrefs.Companion.get(a.getApplicationContext());
        // The popup is 96.3% of the anchor's width, and offset is the shift along x
        // that centres it. For example, an anchor of 1080px gives a width of 1040 and an offset of
        // (1080 - 1040) * 0.5 = 20.
        int width = (int) (anchor.getWidth() * .963f);
        int offset = (int) ((anchor.getWidth() - width) * .5f);

        AppState.Companion.getPopups().add(new PopupWindow(
                        binding.getRoot(),
                        width,
                        dpToPx(75),
                        false));

        PopupWindow m = (PopupWindow) CollectionsKt.lastOrNull(AppState.Companion.getPopups());
        if (m != null) {
            m.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            m.setAnimationStyle(R.style.popup_window_animation);
            m.setTouchable(true);
            m.setOutsideTouchable(true);
            m.update(0, 0, width, dpToPx(75));
            try {
                // The y offset of -81dp lifts the 75dp-tall popup over the anchor, so its bottom
                // ends 6dp above the anchor's bottom. At density 3, that is a 225px window shifted
                // up 243px.
                m.showAsDropDown(anchor, offset, dpToPx(-81));
            } catch (RuntimeException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                if (m.isShowing())
                    m.dismiss();
                CollectionsKt.removeLastOrNull(AppState.Companion.getPopups());
            }
            m.setTouchInterceptor( (v, event) -> onTouchDismiss(m,v,event));
        }

        binding.sideExit.setAnimationListener(new SpaceBarListener(binding));
        final boolean myWallPapers = myId == 0;

        if(!myWallPapers)
        binding.scrollBar.setMyId(myId);
        binding.scrollBar.setText(a.getString(nameId));
        // For example, nameId snowSpeed with myId 0 binds getVelocityMyWallPref through setQF.
        // With myId 3, it first sets id 3 and then binds getSnowVelocityPref through setQMF. An
        // unknown nameId leaves the slider titled but unbound.
        switch (nameId) {
            case R.string.snowSize:
                if(myWallPapers) binding.scrollBar.setQF(p.getSizeMyWallPref());
                else binding.scrollBar.setQMF(p.getSnowSizePref());
                break;
            case R.string.snowIntensity:
                if (myWallPapers)
                    binding.scrollBar.setQF(p.getIntensityMyWallPref());
                else binding.scrollBar.setQMF(p.getSnowIntensityPref());
                break;
            case R.string.snowSpeed:
                if (myWallPapers)
                    binding.scrollBar.setQF(p.getVelocityMyWallPref());
                else binding.scrollBar.setQMF(p.getSnowVelocityPref());
                break;
            case R.string.snowOpacity:
                if (myWallPapers)
                    binding.scrollBar.setQF(p.getOpacityMyWallPref());
                else binding.scrollBar.setQMF(p.getSnowOpacityPref());
                break;
            default:
                break;
        }
        binding.scrollBar.setOnChanged(() -> { refreshSnow(); return kotlin.Unit.INSTANCE; });
    }
}
