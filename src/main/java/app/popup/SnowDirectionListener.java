/*
 * Animation listener for the snow direction popup's exit button. onStart plays the click animation
 * unless the button is already animating. onEnd closes the most recent window in AppState's shared
 * popup list and pops it from that list.
 */
package app.popup;

import app.binding.SnowDirectionDialogBinding;

import android.widget.PopupWindow;

import app.billing.AppState;

import kotlin.collections.CollectionsKt;

import valsaVio.customs.ImageButtonView;

public final class SnowDirectionListener implements ImageButtonView.AnimationListener {
    final SnowDirectionDialogBinding binding;

    SnowDirectionListener(SnowDirectionDialogBinding binding) {
        this.binding = binding;
    }

    @Override
    public void onEnd() {
        // Dismisses the window taken from lastOrNull without checking isShowing, then calls removeLastOrNull on
        // the list.
        AppState.AppStateCompanion companion = AppState.Companion;
        PopupWindow popup = (PopupWindow) CollectionsKt.lastOrNull(companion.getPopupWindows());
        if (popup != null) {
            popup.dismiss();
        }
        CollectionsKt.removeLastOrNull(companion.getPopupWindows());
    }

    @Override
    public void onStart() {
        // The isAnimating check keeps a second start from restarting an animation that is already
        // running.
        if (!this.binding.exit.isAnimating()) {
            this.binding.exit.playClickAnimation();
        }
    }
}
