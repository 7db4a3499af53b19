/*
 * Binds the ANR error dialog layout R.layout.dialog_error_anr, whose LinearLayout root must
 * contain a GenericView with ID okAnr, exposed as okButton. inflate builds the tree and passes it
 * to bind. bind performs the single lookup and throws if the view is missing.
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

import valsaVio.customs.GenericView;

public final class ErrorAnrBinding implements ViewBinding {
    @NotNull
    private final LinearLayout root;

    @NotNull
    public final GenericView okButton;

    private ErrorAnrBinding(@NotNull LinearLayout root, @NotNull GenericView okButton) {
        this.root = root;
        this.okButton = okButton;
    }

    @Override
    @NotNull
    public LinearLayout getRoot() {
        return this.root;
    }

    @NotNull
    public static ErrorAnrBinding inflate(@NotNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NotNull
    public static ErrorAnrBinding inflate(@NotNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is fixed to false because an attaching inflate returns the parent instead
        // of the layout root, and bind needs the root; with attachToParent true, the root is then
        // added by addView.
        View root = inflater.inflate(R.layout.dialog_error_anr, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NotNull
    public static ErrorAnrBinding bind(@NotNull View rootView) {
        // There is only one required child, so any failure message names okAnr.
        int id = R.id.okAnr;
        GenericView genericView = (GenericView) ViewBindings.findChildViewById(rootView, id);
        if (genericView != null) {
            return new ErrorAnrBinding((LinearLayout) rootView, genericView);
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
