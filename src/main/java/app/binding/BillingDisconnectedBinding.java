/*
 * Binds the billing-disconnected dialog layout to typed references: a LinearLayout root and two
 * SimpleTextButton children. The inflate overloads create the view tree from
 * R.layout.dialog_billing_disconnected and hand it to bind. bind looks up both buttons by ID and
 * either builds the holder or throws if one is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import zenvedor.christmastree.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import valsaVio.customs.SimpleTextButton;

public final class BillingDisconnectedBinding implements ViewBinding {
    @NotNull
    private final LinearLayout root;

    @NotNull
    public final SimpleTextButton freeButton;

    @NotNull
    public final SimpleTextButton reinstallButton;

    /**
     * Private, so instances come only from bind, which has already checked that both buttons
     * exist.
     */
    private BillingDisconnectedBinding(@NotNull LinearLayout root, @NotNull SimpleTextButton freeButton, @NotNull SimpleTextButton reinstallButton) {
        this.root = root;
        this.freeButton = freeButton;
        this.reinstallButton = reinstallButton;
    }

    @Override
    @NotNull
    public LinearLayout getRoot() {
        return this.root;
    }

    @NotNull
    public static BillingDisconnectedBinding inflate(@NotNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NotNull
    public static BillingDisconnectedBinding inflate(@NotNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes parent so the inflater can build layout params for it, but with attachToRoot
        // false; the view is then attached by addView only when attachToParent is true.
        View root = inflater.inflate(R.layout.dialog_billing_disconnected, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NotNull
    public static BillingDisconnectedBinding bind(@NotNull View rootView) {
        // id is reassigned before each lookup so that, on failure, it holds the ID of the first
        // button not found; freeVersion is checked before reinstallApp.
        int id = R.id.freeVersion;
        SimpleTextButton simpleTextButton = (SimpleTextButton) ViewBindings.findChildViewById(rootView, id);
        if (simpleTextButton != null) {
            id = R.id.reinstallApp;
            SimpleTextButton simpleTextButton2 = (SimpleTextButton) ViewBindings.findChildViewById(rootView, id);
            if (simpleTextButton2 != null) {
                return new BillingDisconnectedBinding((LinearLayout) rootView, simpleTextButton, simpleTextButton2);
            }
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
