package app.popup;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.billing.AppPrefs;

import java.util.ArrayList;

/**
 * Captures the share popup state when it is created. On click it forwards that state, plus the
 * clicked view, to SharePopup.shareViaApp.
 */
public final class PopupClickListener implements View.OnClickListener {
    public final ArrayList items;
    public final int position;
    public final FragmentActivity activity;
    public final AppPrefs settings;
    public final SharePopup handler;
    public final ArrayList appNames;

    /**
     * The lists are stored as given, so changes made to them later are seen on click.
     */
    public PopupClickListener(ArrayList items, int position, FragmentActivity activity, SharePopup handler, AppPrefs settings, ArrayList appNames) {
        this.items = items;
        this.position = position;
        this.activity = activity;
        this.handler = handler;
        this.settings = settings;
        this.appNames = appNames;
    }

    @Override
    public final void onClick(View view) {
        SharePopup.shareViaApp(this.items, this.position, this.activity, this.handler, this.settings, this.appNames, view);
    }
}
