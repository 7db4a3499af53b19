/*
 * Exit-button listener for the melody popup. When the button's animation starts, it starts that
 * animation unless it is already running. When the animation ends, it dismisses the newest window
 * in the shared AppState popups list, if there is one, and removes that last entry.
 */
package app.popup;

import app.binding.SoundDialogBinding;

import android.widget.PopupWindow;

import app.billing.AppState;

import kotlin.collections.CollectionsKt;

import valsaVio.customs.ImageButtonView;

public final class RadioListener implements ImageButtonView.AnimationListener {
    final SoundDialogBinding binding;
    RadioListener(SoundDialogBinding b) {
        this.binding = b;
    }
    @Override
    public void onStart() {
        if (!binding.exit.isRunning()) {
            binding.exit.start();
        }
    }

    @Override
    public void onEnd() {
        final PopupWindow lastPopUpWindow = (PopupWindow) CollectionsKt.lastOrNull(AppState.Companion.getPopups());
        if (lastPopUpWindow != null)
            lastPopUpWindow.dismiss();
        CollectionsKt.removeLastOrNull(AppState.Companion.getPopups());
    }
}
