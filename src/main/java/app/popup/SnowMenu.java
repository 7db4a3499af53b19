package app.popup;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.billing.AppState;

import app.binding.SnowOptionsDialogBinding;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.collections.CollectionsKt;

import zenvedor.christmastree.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import valsaVio.customs.ImageButtonView;

public final class SnowMenu {

    /**
     * Back-button click handler; v is unused but required by the View.OnClickListener shape of the
     * method reference. The window is dismissed only if it is showing, while removeLastOrNull is applied to
     * the popups list either way.
     */
    private static void dismissPopup(View v) {
        PopupWindow lastPopUpWindow = (PopupWindow) CollectionsKt.lastOrNull(AppState.Companion.getPopups());
        if (lastPopUpWindow != null && lastPopUpWindow.isShowing())
            lastPopUpWindow.dismiss();
        CollectionsKt.removeLastOrNull(AppState.Companion.getPopups());
    }

    /**
     * Uses the system density, not the activity's, and truncates toward zero. For example, 75.5dp
     * at density 2.75 is 207.625, so 207px.
     */
    private int dpToPx(float dp) {
        // Get the screen's density scale
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        int px = (int) (dp * scale);
        return px;
    }


    /**
     * Shared by all five buttons, so a tap is ignored while any button's animation is running. It
     * is cleared only in onEnd, after the action returns.
     */
    private boolean animating;

    private void bindButton(@NonNull final ImageButtonView btn, final Function0<Unit> action) {
        btn.setAnimationListener(new ImageButtonView.AnimationListener() {
            @Override
            public void onStart() {
                if (!animating) {
                    animating = true;
                    btn.start();
                }
            }

            @Override
            public void onEnd() {
                // The action runs before the flag is cleared, so taps stay blocked until the
                // action's own popup call has returned.
                action.invoke();
                animating = false;
            }
        });
    }
    /**
     * Full-width, 75.5dp bar at the bottom of the screen. The anchor is not used for placement
     * here; it is only passed on to the button actions.
     */
    public void show(@NonNull final FragmentActivity a,@NonNull final View anchor, final int myid) {
        // A window shown for a finishing or destroyed activity has no usable token, so nothing is
        // built.
        if (a.isFinishing() || a.isDestroyed())
            return;

        final SnowOptionsDialogBinding binding = SnowOptionsDialogBinding.inflate(a.getLayoutInflater());

        final int height = dpToPx(75.5f);
        // Registered in the shared popups list before it is shown, so the back button and other
        // close paths go through that list.
        AppState.Companion.getPopups().add(new PopupWindow(binding.getRoot(),
                        ViewGroup.LayoutParams.MATCH_PARENT,
                height,
                        false));
        PopupWindow m = (PopupWindow) CollectionsKt.lastOrNull(AppState.Companion.getPopups());
        if(m!=null){
            m.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            m.setAnimationStyle(R.style.popup_window_animation);
            m.setTouchable(true);
            // Outside touches do not close this bar; only the back button does.
            m.setOutsideTouchable(false);
            m.update(0,0,ViewGroup.LayoutParams.MATCH_PARENT,height);
            try {
                // showAtLocation can throw, for example a BadTokenException. On failure the error
                // is reported, any visible window is dismissed, and removeLastOrNull is applied to the list.
                m.showAtLocation(binding.getRoot(), Gravity.BOTTOM, 0, 0); // offsets adjust as needed
            } catch (RuntimeException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                if (m.isShowing())
                    m.dismiss();
                if (m.isShowing())
                    m.dismiss();
                CollectionsKt.removeLastOrNull(AppState.Companion.getPopups());
            }
        }

        // Buttons are bound even when showing failed.
        bindButton(binding.snowSize,new SnowSizeAction(a,myid,anchor));
        bindButton(binding.snowIntensity, new SnowIntensityAction(a,myid,anchor));
        bindButton(binding.snowVelocity,new SnowSpeedAction(a,myid,anchor));
        bindButton(binding.snowDirection, new SnowDirectionAction(a,myid,anchor));
        bindButton(binding.snowOpacity, new SnowOpacityAction(a,myid,anchor));

        binding.back.setOnClickListener(SnowMenu::dismissPopup);
    }
}
