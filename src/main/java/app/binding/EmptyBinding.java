/*
 * Wraps a LinearLayout root with no child lookups, exposing the same view as both root and
 * contentRoot.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import org.jetbrains.annotations.NotNull;

public final class EmptyBinding implements ViewBinding {
    @NotNull
    private final LinearLayout root;

    @NotNull
    public final LinearLayout contentRoot;

    private EmptyBinding(@NotNull LinearLayout root, @NotNull LinearLayout contentRoot) {
        this.root = root;
        this.contentRoot = contentRoot;
    }

    @Override
    @NotNull
    public LinearLayout getRoot() {
        return this.root;
    }

    @NotNull
    public static EmptyBinding bind(@NotNull View rootView) {
        // Checked explicitly because casting null would succeed and store a null root; the NPE
        // message is the parameter name.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        LinearLayout linearLayout = (LinearLayout) rootView;
        return new EmptyBinding(linearLayout, linearLayout);
    }
}
