/*
 * Shows a bottom-anchored, full-width popup with roof, tree and window light buttons for one
 * wallpaper position. show() adds the window to AppState's shared popup list and then works on the
 * list's last entry. If showing fails, it reports the error to Crashlytics and pops that entry.
 * For each layer it either hides the button row and writes "null" into the matching prefs
 * layer-name slot, or copies the pojo's name into that slot and the label and picks an icon. Each
 * button runs its layer action after its click animation ends.
 */
package app.popup;

import androidx.fragment.app.FragmentActivity;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.billing.AppPrefs;
import app.billing.AppState;
import app.binding.LightOptionsDialogBinding;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Objects;

import kotlin.collections.CollectionsKt;

import zenvedor.christmastree.R;
import zenvedor.christmastree.decoders.InstructionsPojo;

import kotlin.jvm.functions.Function0;

import valsaVio.customs.ImageButtonView;

/**
 * Handles the lights popup (roof, tree, window).
 */
public final class LightsPopup {
    /**
     * Shared by all three buttons. While it is true, onStart on any bound button skips
     * playClickAnimation; onEnd clears it after the action has run.
     */
    private boolean animating;

    /**
     * onStart sets the shared flag and starts the click animation only if no animation is running.
     * onEnd invokes the action first and clears the flag afterwards.
     */
    private final void bindButton(ImageButtonView button, Function0 action) {
        button.setAnimationListener(new ImageButtonView.AnimationListener() {

            @Override
            public void onStart() {
                if (!LightsPopup.this.animating) {
                    LightsPopup.this.animating = true;
                    button.playClickAnimation();
                }
            }

            @Override
            public void onEnd() {
                action.invoke();
                LightsPopup.this.animating = false;
            }
        });
    }

    /**
     * Does nothing when the activity is finishing or destroyed. position goes to each layer
     * action. getLightsButtonNames() is read at index 0, 1 or 2 only for layers that AppState
     * reports as present.
     */
    public final void show(FragmentActivity a, InstructionsPojo data, int position) {
        if (!a.isFinishing() && !a.isDestroyed()) {
            LightOptionsDialogBinding binding = LightOptionsDialogBinding.inflate(a.getLayoutInflater());
            AppPrefs prefs = AppPrefs.Companion.getPrefs(a.getApplicationContext());
            // 75.5dp times the system density, truncated: at density 2.0 this is 151 px, and at
            // density 1.5 it is (int)113.25 = 113 px.
            final int height = dpToPx(75.5f);
            AppState.AppStateCompanion companion = AppState.Companion;
            // Full width and not focusable. The window is added to the shared
            // list before it is shown.
            companion.getPopupWindows().add(new PopupWindow(binding.getRoot(), ViewGroup.LayoutParams.MATCH_PARENT, height, false));
            // The window is read back as the list's last element, so no other window may be
            // appended between the add and this read.
            final PopupWindow pw = (PopupWindow) CollectionsKt.lastOrNull(companion.getPopupWindows());
            if (pw != null) {
                pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                pw.setAnimationStyle(R.style.popup_window_animation);
                pw.setTouchable(true);
                pw.setOutsideTouchable(false);
                // A width of -1 leaves the current width unchanged, and the height is set again to
                // the same pixel value.
                pw.update(0, 0, -1, height);
                try {
                    pw.showAtLocation(binding.getRoot(), Gravity.BOTTOM, 0, 0);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics
                            .getInstance()
                            .recordException(e);
                    if (pw.isShowing()) {
                        pw.dismiss();
                    }
                    if (pw.isShowing()) {
                        pw.dismiss();
                    }
                    // Pops the window that failed to show, so later lastOrNull lookups in the back
                    // button and other popups do not return it.
                    CollectionsKt.removeLastOrNull(AppState.Companion.getPopupWindows());
                }
            }

            // Slots 0, 1 and 2 of getLayerNames correspond to roof, tree and window, and the three
            // blocks below repeat one pattern per slot.
            companion = AppState.Companion;
            if (!companion.hasRoofLights()) {
                binding.roofLightsLayout.setVisibility(View.GONE);
                // The slot gets the literal text "null", not a Java null, when the roof layer is
                // missing.
                prefs.getLayerNames()[0] = "null";
            } else {
                prefs.getLayerNames()[0] = data.getLightsButtonNames()[0];
                binding.roofLightsText.setText(data.getLightsButtonNames()[0]);
                // Names other than "Glow" and "Decor" keep the icon from the layout, and
                // Objects.equals also accepts a null name.
                if (Objects.equals(data.getLightsButtonNames()[0], "Glow")) {
                    binding.roofLights.setImageRes(R.drawable.lights_glow);
                } else if (Objects.equals(data.getLightsButtonNames()[0], "Decor")) {
                    binding.roofLights.setImageRes(R.drawable.lights_decor);
                }
            }

            if (!companion.hasTreeLights()) {
                binding.treeLightsLayout.setVisibility(View.GONE);
                prefs.getLayerNames()[1] = "null";
            } else {
                prefs.getLayerNames()[1] = data.getLightsButtonNames()[1];
                binding.treeLightsText.setText(data.getLightsButtonNames()[1]);
                if (Objects.equals(data.getLightsButtonNames()[1], "Glow")) {
                    binding.treeLights.setImageRes(R.drawable.lights_glow);
                } else if (Objects.equals(data.getLightsButtonNames()[1], "Decor")) {
                    binding.treeLights.setImageRes(R.drawable.lights_decor);
                }
            }

            if (!companion.hasWindowLights()) {
                binding.windowLightsLayout.setVisibility(View.GONE);
                prefs.getLayerNames()[2] = "null";
            } else {
                prefs.getLayerNames()[2] = data.getLightsButtonNames()[2];
                binding.windowLightsText.setText(data.getLightsButtonNames()[2]);
                if (Objects.equals(data.getLightsButtonNames()[2], "Glow")) {
                    binding.windowLights.setImageRes(R.drawable.lights_glow);
                } else if (Objects.equals(data.getLightsButtonNames()[2], "Decor")) {
                    binding.windowLights.setImageRes(R.drawable.lights_decor);
                }
            }

            ImageButtonView roofLights = binding.roofLights;
            // After the click animation, each action toggles its own layer preference for this
            // position and sets every entry of that layer's values array to true.
            bindButton(roofLights, new RoofLightsAction(prefs, position));

            ImageButtonView treeLights = binding.treeLights;
            bindButton(treeLights, new TreeLightsAction(prefs, position));

            ImageButtonView windowLights = binding.windowLights;
            bindButton(windowLights, new WindowLightsAction(prefs, position));

            // The back button dismisses the last window in the shared list, which is the one added
            // above unless another popup was pushed after it.
            binding.backButton.setOnClickListener(view -> dismissPopup(view));
        }
    }

    /**
     * removeLastOrNull is always called on the list, even when no window was showing.
     */
    private static final void dismissPopup(View view) {
        AppState.AppStateCompanion companion = AppState.Companion;
        PopupWindow popup = (PopupWindow) CollectionsKt.lastOrNull(companion.getPopupWindows());
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        CollectionsKt.removeLastOrNull(companion.getPopupWindows());
    }

    /**
     * The cast truncates toward zero, so fractional pixels are dropped: 75.5dp at density 1.5
     * gives 113.
     */
    private final int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
