/*
 * Shows the melody chooser as a PopupWindow over an anchor view and links its five radio buttons
 * to the app preferences. The window is pushed onto the shared AppState popups list, and each
 * close path pops the last entry from that list: an outside touch, the end of the exit animation
 * or a failed show. Taps go through applyRadioSelection, which stores the melody and sound
 * settings for the id.
 */
package app.popup;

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

import app.binding.SoundDialogBinding;

import kotlin.collections.CollectionsKt;

import zenvedor.christmastree.R;

import valsaVio.customs.RadioCheckBoxView;

final public class RadioPopup {
    /**
     * Touch interceptor: only an ACTION_OUTSIDE event closes the window and pops the list.
     * Returning false for any other event lets the popup handle the touch normally.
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
     * Writes only when no button's getOnRun() is true and the tap changes something: either a
     * different stored melody for id, or a nonzero button while sound is off. For example, with
     * sound off and melody 2 stored, tapping button 2 turns sound on. Tapping button 0 with melody
     * 0 stored and sound off writes nothing.
     */
    private static void applyRadioSelection(@NonNull final AppPrefs p,
                                            final int id,
                                            final int buttonNr,
                                            @NonNull @SuppressWarnings("rawtypes") final RadioCheckBoxView[] buttons) {
        if(allUnchecked(buttons)) {
            if (p.getMelodyPref().getValue(id) != buttonNr ||
                    (!p.getSoundPref().getValue()
                            && buttonNr != 0)) {
                p.getMelodyPref().setValue(buttonNr, id);
                // Button 0 is the no-melody choice, so sound is enabled exactly when a melody
                // button is chosen.
                p.getSoundPref().setValue(buttonNr != 0);
                //noinspection rawtypes
                for (RadioCheckBoxView btn : buttons) {
                    btn.refresh();
                }
                AppState.Companion.setRefreshNeeded(true);
            }
        }
    }

    /**
     * Returns true when no button reports getOnRun(), which includes an empty array.
     */
    private static boolean allUnchecked(@NonNull @SuppressWarnings("rawtypes") final RadioCheckBoxView[]buttons) {

        boolean oneChecked = false;
        for (RadioCheckBoxView btn : buttons) {
            if (btn.getOnRun())
                oneChecked = true;
        }
        return !oneChecked;
    }

    private int dpToPx(float dp) {
        // Get the screen's density scale
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        int px = (int) (dp * scale);
        return px;
    }


    /**
     * Returns early when the activity is going away or the anchor has no width yet, because the
     * width and offset below are derived from it.
     */
    public void showPopup(@NonNull final Activity a, final int myId, @NonNull final View anchor) {
        if (a.isFinishing() || a.isDestroyed() || anchor.getWidth() <= 0)
            return;

        @NonNull final AppPrefs p = AppPrefs.Companion.get(a.getApplicationContext());
        @NonNull SoundDialogBinding binding = SoundDialogBinding.inflate(a.getLayoutInflater());
        int width = (int) (anchor.getWidth() * .963f);
        int offset = (int) ((anchor.getWidth() - width) * .5f);

        AppState.Companion.getPopups().add(new PopupWindow(
                        binding.getRoot(),
                        width,
                        dpToPx(251),
                        false));

        PopupWindow m = (PopupWindow) CollectionsKt.lastOrNull(AppState.Companion.getPopups());
        if (m != null) {
            m.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            m.setAnimationStyle(R.style.popup_window_animation);
            m.setTouchable(true);
            m.setOutsideTouchable(true);
            m.update(0, 0, width, dpToPx(251));
            try {
                // The negative y offset lifts the 251dp-tall popup over the anchor. Its top sits
                // 257dp above the anchor's bottom, so its bottom edge ends 6dp above it.
                m.showAsDropDown(anchor, offset, dpToPx(-257));
            } catch (RuntimeException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                if (m.isShowing())
                    m.dismiss();
                CollectionsKt.removeLastOrNull(AppState.Companion.getPopups());
            }
            m.setTouchInterceptor( (v, event) -> onTouchDismiss(m,v,event));
        }

        @SuppressWarnings("rawtypes")
        final RadioCheckBoxView[] btns = new RadioCheckBoxView[]{
                binding.noMelody,
                binding.melody1,
                binding.melody2,
                binding.melody3,
                binding.melody4};
        // Proper indices with their checkbox elements
        for (int i = 0; i < btns.length; i++) {
            btns[i].setMID(myId);
            btns[i].setMyRadioButtonNr(i);
            btns[i].setMemMI(p.getMelodyPref());
            // With sound off, only the no-melody button starts checked.
            if (!p.getSoundPref().getValue())
                btns[i].setChecked(i == 0);
        }
        for (int i = 0; i < btns.length; i++) {
            // Copies i into a final local so that each click lambda captures its own button index.
            final int btIdx = i;
            btns[i].setOnClick(() -> { applyRadioSelection(p, myId, btIdx, btns); return kotlin.Unit.INSTANCE; });
        }

        binding.exit.setAnimationListener(new RadioListener(binding));
    }
}
