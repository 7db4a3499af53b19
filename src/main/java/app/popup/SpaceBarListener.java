package app.popup;

import app.binding.ScrollBarDialogBinding;

import android.widget.PopupWindow;

import app.billing.AppState;

import k9.p_2;

import valsaVio.customs.ImageButtonView;

/**
 * Close button of the slider popup. It dismisses without an isShowing check, then applies p_2.A to
 * the popups list.
 */
public final class SpaceBarListener implements ImageButtonView.AnimationListener {
    final ScrollBarDialogBinding binding;

    SpaceBarListener(ScrollBarDialogBinding d) {
        this.binding= d;
    }

    @Override
    public void onEnd() {
        final PopupWindow lastPopUpWindow = (PopupWindow) p_2.R(AppState.Companion.getPopups());
        if (lastPopUpWindow != null) {
            lastPopUpWindow.dismiss();
        }
        p_2.A(AppState.Companion.getPopups());
    }

    @Override
    public void onStart() {
        // Repeated taps do not restart an animation that is already running.
        if (!binding.sideExit.isRunning()) {
            binding.sideExit.start();
        }
    }
}
