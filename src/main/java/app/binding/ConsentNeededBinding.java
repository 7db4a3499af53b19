/*
 * Holds typed references to the consent dialog's views, inflated from
 * R.layout.dialog_consent_needed: a LinearLayout root with exit and grant SimpleTextButtons.
 * inflate creates the tree and defers to bind. bind finds both buttons by ID and either constructs
 * the holder or throws, naming the missing ID.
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

public final class ConsentNeededBinding implements ViewBinding {
    @NotNull
    private final LinearLayout root;

    @NotNull
    public final SimpleTextButton exitButton;

    @NotNull
    public final SimpleTextButton grantButton;

    private ConsentNeededBinding(@NotNull LinearLayout root, @NotNull SimpleTextButton exitButton, @NotNull SimpleTextButton grantButton) {
        this.root = root;
        this.exitButton = exitButton;
        this.grantButton = grantButton;
    }

    @Override
    @NotNull
    public LinearLayout getRoot() {
        return this.root;
    }

    @NotNull
    public static ConsentNeededBinding inflate(@NotNull LayoutInflater inflater) {
        // With no parent, the inflater has no container to build layout params for, and the root
        // is returned unattached.
        return inflate(inflater, null, false);
    }

    @NotNull
    public static ConsentNeededBinding inflate(@NotNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_consent_needed, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NotNull
    public static ConsentNeededBinding bind(@NotNull View rootView) {
        // Lookups run exit, then grantConsent; if exit is missing, the exception names it and
        // grantConsent is never searched.
        int id = R.id.exit;
        SimpleTextButton simpleTextButton = (SimpleTextButton) ViewBindings.findChildViewById(rootView, id);
        if (simpleTextButton != null) {
            id = R.id.grantConsent;
            SimpleTextButton simpleTextButton2 = (SimpleTextButton) ViewBindings.findChildViewById(rootView, id);
            if (simpleTextButton2 != null) {
                return new ConsentNeededBinding((LinearLayout) rootView, simpleTextButton, simpleTextButton2);
            }
        }
        // getResourceName gives the full package:type/entry name of whichever ID failed, so the
        // message identifies the view in the layout.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
