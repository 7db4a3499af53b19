/*
 * Binds a filter row whose root is a RadioGroup holding three RadioButtons (all pictures,
 * favorites, my designs) plus a plain View with ID redCircle. There is no inflate method; callers
 * pass an already inflated root to bind. bind checks the four IDs in order and throws on the first
 * absent one.
 */
package app.binding;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import zenvedor.christmastree.R;

import org.jetbrains.annotations.NotNull;

public final class FilterBinding implements ViewBinding {
    @NotNull
    private final RadioGroup root;

    @NotNull
    public final RadioButton allPics;

    @NotNull
    public final RadioButton favorites;

    @NotNull
    public final RadioButton myDesigns;

    /**
     * Typed only as View, since bind stores the lookup result uncast; a view of any class with
     * this ID is accepted.
     */
    @NotNull
    public final View redCircle;

    private FilterBinding(@NotNull RadioGroup root, @NotNull RadioButton allPics, @NotNull RadioButton favorites, @NotNull RadioButton myDesigns, @NotNull View redCircle) {
        this.root = root;
        this.allPics = allPics;
        this.favorites = favorites;
        this.myDesigns = myDesigns;
        this.redCircle = redCircle;
    }

    @Override
    @NotNull
    public RadioGroup getRoot() {
        return this.root;
    }

    @NotNull
    public static FilterBinding bind(@NotNull View rootView) {
        int id = R.id.allPics;
        RadioButton radioButton = (RadioButton) ViewBindings.findChildViewById(rootView, id);
        if (radioButton != null) {
            id = R.id.favorites;
            RadioButton radioButton2 = (RadioButton) ViewBindings.findChildViewById(rootView, id);
            if (radioButton2 != null) {
                id = R.id.myDesigns;
                RadioButton radioButton3 = (RadioButton) ViewBindings.findChildViewById(rootView, id);
                if (radioButton3 != null) {
                    id = R.id.redCircle;
                    View redCircle = ViewBindings.findChildViewById(rootView, id);
                    if (redCircle != null) {
                        // The root is cast to RadioGroup here, after all lookups, so a wrong root
                        // type surfaces only once every child was found.
                        return new FilterBinding((RadioGroup) rootView, radioButton, radioButton2, radioButton3, redCircle);
                    }
                }
            }
        }
        // id holds the last ID tried, which is the one whose lookup returned null.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
