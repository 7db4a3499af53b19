package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the top panel of the photo picker, an include of activity_image_picker. It has no child
 * lookups.
 */
public final class PickerTopBinding implements ViewBinding {
    @NotNull
    private final LinearLayout root;

    private PickerTopBinding(@NotNull LinearLayout root) {
        this.root = root;
    }

    @Override
    @NotNull
    public LinearLayout getRoot() {
        return this.root;
    }

    @NotNull
    public static PickerTopBinding bind(@NotNull View rootView) {
        // A null root would pass the cast unchanged and yield a null root, so it is rejected here.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new PickerTopBinding((LinearLayout) rootView);
    }
}
