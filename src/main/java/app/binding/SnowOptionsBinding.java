/*
 * Binds a snow settings panel: a LinearLayout root with an arrow image, an options icon and label,
 * a hideable LinearLayout, four SpaceBarView sliders for intensity, opacity, size and velocity,
 * and a nested snow direction section. bind walks nine child IDs in order; for the snowDirection
 * view, it builds a SnowDirectionDialogBinding from that view before continuing. A holder is
 * returned only when every child is found; otherwise an NPE names the first missing ID. There is
 * no inflate method, so the caller supplies an inflated root.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import zenvedor.christmastree.R;

import org.jetbrains.annotations.NotNull;

import valsaVio.customs.ImageButtonView;
import valsaVio.customs.SpaceBarView;

public final class SnowOptionsBinding implements ViewBinding {
    @NotNull
    private final LinearLayout root;

    @NotNull
    public final AppCompatImageView arrow;

    @NotNull
    public final ImageButtonView optionsIcon;

    /**
     * A nested binding rather than a view, created from the snowDirection child during bind.
     */
    @NotNull
    public final SnowDirectionDialogBinding direction;

    @NotNull
    public final LinearLayout hideable;

    @NotNull
    public final SpaceBarView intensityBar;

    @NotNull
    public final SpaceBarView opacityBar;

    @NotNull
    public final AppCompatTextView optionsText;

    @NotNull
    public final SpaceBarView sizeBar;

    @NotNull
    public final SpaceBarView velocityBar;

    /**
     * The parameters intensity, opacity, size and velocity are stored in the fields with a Bar
     * suffix.
     */
    private SnowOptionsBinding(@NotNull LinearLayout root, @NotNull AppCompatImageView arrow, @NotNull ImageButtonView optionsIcon, @NotNull SnowDirectionDialogBinding direction, @NotNull LinearLayout hideable, @NotNull SpaceBarView intensity, @NotNull SpaceBarView opacity, @NotNull AppCompatTextView optionsText, @NotNull SpaceBarView size, @NotNull SpaceBarView velocity) {
        this.root = root;
        this.arrow = arrow;
        this.optionsIcon = optionsIcon;
        this.direction = direction;
        this.hideable = hideable;
        this.intensityBar = intensity;
        this.opacityBar = opacity;
        this.optionsText = optionsText;
        this.sizeBar = size;
        this.velocityBar = velocity;
    }

    @Override
    @NotNull
    public LinearLayout getRoot() {
        return this.root;
    }

    @NotNull
    public static SnowOptionsBinding bind(@NotNull View rootView) {
        // Lookup order is arrowSnow, iconSnowOptions, snowDirection, snowHideable, snowIntensity,
        // snowOpacity, snowOptionsText, snowSize, snowVelocity; id always holds the ID being
        // sought.
        int id = R.id.arrowSnow;
        AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
        if (appCompatImageView != null) {
            id = R.id.iconSnowOptions;
            ImageButtonView imageButtonView = (ImageButtonView) ViewBindings.findChildViewById(rootView, id);
            if (imageButtonView != null) {
                id = R.id.snowDirection;
                // Looked up as a plain View because it is handed to
                // SnowDirectionDialogBinding.bind to build the nested binding. That call runs
                // before snowHideable is looked up, so anything it throws comes ahead of the later
                // checks.
                View snowDirection = ViewBindings.findChildViewById(rootView, id);
                if (snowDirection != null) {
                    SnowDirectionDialogBinding direction = SnowDirectionDialogBinding.bind(snowDirection);
                    id = R.id.snowHideable;
                    LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                    if (linearLayout != null) {
                        id = R.id.snowIntensity;
                        SpaceBarView spaceBarView = (SpaceBarView) ViewBindings.findChildViewById(rootView, id);
                        if (spaceBarView != null) {
                            id = R.id.snowOpacity;
                            SpaceBarView spaceBarView2 = (SpaceBarView) ViewBindings.findChildViewById(rootView, id);
                            if (spaceBarView2 != null) {
                                id = R.id.snowOptionsText;
                                AppCompatTextView appCompatTextView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                                if (appCompatTextView != null) {
                                    id = R.id.snowSize;
                                    SpaceBarView spaceBarView3 = (SpaceBarView) ViewBindings.findChildViewById(rootView, id);
                                    if (spaceBarView3 != null) {
                                        id = R.id.snowVelocity;
                                        SpaceBarView spaceBarView4 = (SpaceBarView) ViewBindings.findChildViewById(rootView, id);
                                        if (spaceBarView4 != null) {
                                            // Arguments follow the constructor's order, which
                                            // matches the lookup order above.
                                            return new SnowOptionsBinding((LinearLayout) rootView, appCompatImageView, imageButtonView, direction, linearLayout, spaceBarView, spaceBarView2, appCompatTextView, spaceBarView3, spaceBarView4);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id names the first lookup that returned null; for example, if snowOpacity is missing,
        // the message shows snowOpacity and the last three IDs are never searched.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
