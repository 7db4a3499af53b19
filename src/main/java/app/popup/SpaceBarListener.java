package app.popup;

import app.binding.ScrollBarDialogBinding;

import android.widget.PopupWindow;

import app.billing.AppState;

import kotlin.collections.CollectionsKt;

import valsaVio.customs.ImageButtonView;

/**
 * Close button of the slider popup. It dismisses without an isShowing check, then applies removeLastOrNull to
 * the popups list.
 */
public final class SpaceBarListener implements ImageButtonView.AnimationListener {
    final ScrollBarDialogBinding binding;

    SpaceBarListener(ScrollBarDialogBinding d) {
        this.binding= d;
    }

    @Override
    public void onEnd() {
        final PopupWindow lastPopUpWindow = (PopupWindow) CollectionsKt.lastOrNull(AppState.Companion.getPopups());
        if (lastPopUpWindow != null) {
            lastPopUpWindow.dismiss();
        }
        CollectionsKt.removeLastOrNull(AppState.Companion.getPopups());
    }

    @Override
    public void onStart() {
        // Repeated taps do not restart an animation that is already running.
        if (!binding.sideExit.isRunning()) {
            binding.sideExit.start();
        }
    }
}
