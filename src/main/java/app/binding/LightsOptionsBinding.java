/*
 * Binds the lights options layout to typed fields in one pass. bind looks up each child by id in a
 * fixed order and stops at the first one that is absent. Only when all six are found does it cast
 * the root and build the instance through the private constructor. Callers get either a full
 * binding or an exception naming the missing id, and the final fields never change afterwards.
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

import valsaVio.customs.CheckBoxView;

/**
 * Typed references to the children of a LinearLayout root: the header views, hideable and the
 * roof, tree and windows layer check boxes. None is null once bind returns.
 */
public final class LightsOptionsBinding implements ViewBinding {
    @NotNull
    private final LinearLayout root;

    @NotNull
    public final AppCompatImageView arrow;

    @NotNull
    public final LinearLayout hideable;

    @NotNull
    public final AppCompatTextView optionsText;

    @NotNull
    public final CheckBoxView roofLayer;

    @NotNull
    public final CheckBoxView treeLayer;

    @NotNull
    public final CheckBoxView windowsLayer;

    /**
     * Private, so bind is the only way to create an instance and every field holds a view that was
     * found under rootView.
     */
    private LightsOptionsBinding(@NotNull LinearLayout root, @NotNull AppCompatImageView arrow, @NotNull LinearLayout hideable, @NotNull AppCompatTextView optionsText, @NotNull CheckBoxView roofLayer, @NotNull CheckBoxView treeLayer, @NotNull CheckBoxView windowsLayer) {
        this.root = root;
        this.arrow = arrow;
        this.hideable = hideable;
        this.optionsText = optionsText;
        this.roofLayer = roofLayer;
        this.treeLayer = treeLayer;
        this.windowsLayer = windowsLayer;
    }

    /**
     * Returns the same view that was passed to bind, cast to LinearLayout.
     */
    @Override
    @NotNull
    public LinearLayout getRoot() {
        return this.root;
    }

    /**
     * The order is arrow, hideable, optionsText, roofLayer, treeLayer, windowsLayer. A child found
     * under the right id but of another class throws ClassCastException at its cast, not the
     * NullPointerException below.
     */
    @NotNull
    public static LightsOptionsBinding bind(@NotNull View rootView) {
        // id tracks the lookup in progress so the exception below reports the first missing view.
        int id = R.id.arrowLights;
        AppCompatImageView arrow = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
        if (arrow != null) {
            id = R.id.lightsHideable;
            LinearLayout hideable = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (hideable != null) {
                id = R.id.lightsOptionsText;
                AppCompatTextView optionsText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                if (optionsText != null) {
                    id = R.id.roofLayer;
                    CheckBoxView roofLayer = (CheckBoxView) ViewBindings.findChildViewById(rootView, id);
                    if (roofLayer != null) {
                        id = R.id.treeLayer;
                        CheckBoxView treeLayer = (CheckBoxView) ViewBindings.findChildViewById(rootView, id);
                        if (treeLayer != null) {
                            id = R.id.windowsLayer;
                            CheckBoxView windowsLayer = (CheckBoxView) ViewBindings.findChildViewById(rootView, id);
                            if (windowsLayer != null) {
                                // The root is cast only after all six children are found, so a
                                // root that is not a LinearLayout throws ClassCastException here.
                                return new LightsOptionsBinding((LinearLayout) rootView, arrow, hideable, optionsText, roofLayer, treeLayer, windowsLayer);
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null, and id still holds that view's id. For
        // example, a missing treeLayer reports R.id.treeLayer's resource name.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
