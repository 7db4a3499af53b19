/*
 * Binds a sound settings panel: a LinearLayout root with an arrow image, an options icon and
 * label, a hideable LinearLayout, and five RadioCheckBoxView choices (four numbered melodies plus
 * a no-melody option). Only bind is provided, so the root comes from inflation done elsewhere.
 * bind looks up nine children one by one and builds the holder when all are found; otherwise it
 * throws an NPE naming the first missing ID. The five choice views are stored as separate fields;
 * nothing here groups them or enforces a single selection.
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
import valsaVio.customs.RadioCheckBoxView;

public final class SoundOptionsBinding implements ViewBinding {
    @NotNull
    private final LinearLayout root;

    @NotNull
    public final AppCompatImageView arrow;

    @NotNull
    public final ImageButtonView optionsIcon;

    /**
     * melody1 to melody4 map one-to-one to the IDs of the same names.
     */
    @NotNull
    public final RadioCheckBoxView melody1;

    @NotNull
    public final RadioCheckBoxView melody2;

    @NotNull
    public final RadioCheckBoxView melody3;

    @NotNull
    public final RadioCheckBoxView melody4;

    /**
     * The fifth choice, found under the noMelody ID.
     */
    @NotNull
    public final RadioCheckBoxView noMelody;

    @NotNull
    public final LinearLayout hideable;

    @NotNull
    public final AppCompatTextView optionsText;

    /**
     * Private; reached only from bind once all nine lookups have succeeded, so every field is
     * non-null.
     */
    private SoundOptionsBinding(@NotNull LinearLayout root, @NotNull AppCompatImageView arrow, @NotNull ImageButtonView optionsIcon, @NotNull RadioCheckBoxView melody1, @NotNull RadioCheckBoxView melody2, @NotNull RadioCheckBoxView melody3, @NotNull RadioCheckBoxView melody4, @NotNull RadioCheckBoxView noMelody, @NotNull LinearLayout hideable, @NotNull AppCompatTextView optionsText) {
        this.root = root;
        this.arrow = arrow;
        this.optionsIcon = optionsIcon;
        this.melody1 = melody1;
        this.melody2 = melody2;
        this.melody3 = melody3;
        this.melody4 = melody4;
        this.noMelody = noMelody;
        this.hideable = hideable;
        this.optionsText = optionsText;
    }

    @Override
    @NotNull
    public LinearLayout getRoot() {
        return this.root;
    }

    @NotNull
    public static SoundOptionsBinding bind(@NotNull View rootView) {
        // Order is arrowSound, iconSoundOptions, melody1 to melody4, noMelody, soundHideable,
        // soundOptionsText; each step runs only when the previous view was found.
        int id = R.id.arrowSound;
        AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
        if (appCompatImageView != null) {
            id = R.id.iconSoundOptions;
            ImageButtonView imageButtonView = (ImageButtonView) ViewBindings.findChildViewById(rootView, id);
            if (imageButtonView != null) {
                id = R.id.melody1;
                RadioCheckBoxView radioCheckBoxView = (RadioCheckBoxView) ViewBindings.findChildViewById(rootView, id);
                if (radioCheckBoxView != null) {
                    id = R.id.melody2;
                    RadioCheckBoxView radioCheckBoxView2 = (RadioCheckBoxView) ViewBindings.findChildViewById(rootView, id);
                    if (radioCheckBoxView2 != null) {
                        id = R.id.melody3;
                        RadioCheckBoxView radioCheckBoxView3 = (RadioCheckBoxView) ViewBindings.findChildViewById(rootView, id);
                        if (radioCheckBoxView3 != null) {
                            id = R.id.melody4;
                            RadioCheckBoxView radioCheckBoxView4 = (RadioCheckBoxView) ViewBindings.findChildViewById(rootView, id);
                            if (radioCheckBoxView4 != null) {
                                id = R.id.noMelody;
                                RadioCheckBoxView radioCheckBoxView5 = (RadioCheckBoxView) ViewBindings.findChildViewById(rootView, id);
                                if (radioCheckBoxView5 != null) {
                                    id = R.id.soundHideable;
                                    LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                    if (linearLayout != null) {
                                        id = R.id.soundOptionsText;
                                        AppCompatTextView appCompatTextView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                                        if (appCompatTextView != null) {
                                            // rootView is cast to LinearLayout at this point, so a
                                            // root of another type throws ClassCastException only
                                            // after all children were found.
                                            return new SoundOptionsBinding((LinearLayout) rootView, appCompatImageView, imageButtonView, radioCheckBoxView, radioCheckBoxView2, radioCheckBoxView3, radioCheckBoxView4, radioCheckBoxView5, linearLayout, appCompatTextView);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a null lookup; for example, a layout missing melody3 produces a
        // message with melody3's full resource name, and melody4 onward is never searched.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
