package app.popup;

import app.binding.SnowDirectionDialogBinding;

import android.widget.PopupWindow;

import app.billing.AppState;

import k9.p_2;

import valsaVio.customs.ImageButtonView;

/**
 * Listener for the exit button; closing happens when the animation ends, not on tap.
 */
public final class PreviewPopupListener implements ImageButtonView.AnimationListener {
    final SnowDirectionDialogBinding binding;

    PreviewPopupListener(SnowDirectionDialogBinding binding) {
        this.binding = binding;
    }

    @Override
    public void onEnd() {
        // Dismisses the window taken from p_2.R without checking isShowing, then calls p_2.A on
        // the list.
        AppState.AppStateCompanion companion = AppState.Companion;
        PopupWindow preview = (PopupWindow) p_2.R(companion.getPopupWindows());
        if (preview != null) {
            preview.dismiss();
        }
        p_2.A(companion.getPopupWindows());
    }

    @Override
    public void onStart() {
        // Avoids restarting the click animation while it is still running.
        if (!this.binding.exit.isAnimating()) {
            this.binding.exit.playClickAnimation();
        }
    }
}
