/*
 * Maps the general info dialog, R.layout.dialog_infogeneral, onto typed fields: a LinearLayout
 * root with three text views, a SmallToolbarView, and rate and share SimpleTextButtons. inflate
 * constructs the view tree and hands its root to bind, which locates six children by ID one after
 * another. The holder is built only when all six are found; the first missing ID ends the search
 * and is reported in a NullPointerException. Fields are renamed from their IDs; for example,
 * infoGeneralText becomes infoText and withdrawConsent becomes withdrawText.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import zenvedor.christmastree.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import valsaVio.customs.SimpleTextButton;
import valsaVio.customs.SmallToolbarView;

public final class InfoGeneralBinding implements ViewBinding {
    @NotNull
    private final LinearLayout root;

    @NotNull
    public final AppCompatTextView enjoyText;

    @NotNull
    public final AppCompatTextView infoText;

    @NotNull
    public final SmallToolbarView toolbar;

    @NotNull
    public final SimpleTextButton rateButton;

    @NotNull
    public final SimpleTextButton shareButton;

    @NotNull
    public final AppCompatTextView withdrawText;

    /**
     * Argument order mirrors bind's lookup order, so each found view lands in its matching field.
     */
    private InfoGeneralBinding(@NotNull LinearLayout root, @NotNull AppCompatTextView enjoyText, @NotNull AppCompatTextView infoText, @NotNull SmallToolbarView toolbar, @NotNull SimpleTextButton rateButton, @NotNull SimpleTextButton shareButton, @NotNull AppCompatTextView withdrawText) {
        this.root = root;
        this.enjoyText = enjoyText;
        this.infoText = infoText;
        this.toolbar = toolbar;
        this.rateButton = rateButton;
        this.shareButton = shareButton;
        this.withdrawText = withdrawText;
    }

    @Override
    @NotNull
    public LinearLayout getRoot() {
        return this.root;
    }

    @NotNull
    public static InfoGeneralBinding inflate(@NotNull LayoutInflater inflater) {
        // Same as calling the three-argument form with a null parent and false, which leaves the
        // root unattached.
        return inflate(inflater, null, false);
    }

    @NotNull
    public static InfoGeneralBinding inflate(@NotNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // A parent given here only supplies layout params; the view joins it through addView
        // below, and only when attachToParent is true.
        View root = inflater.inflate(R.layout.dialog_infogeneral, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NotNull
    public static InfoGeneralBinding bind(@NotNull View rootView) {
        // id advances with each step: enjoyText, infoGeneralText, infoGeneralToolbar,
        // rateInfoGeneral, shareInfoGeneral, withdrawConsent.
        int id = R.id.enjoyText;
        AppCompatTextView appCompatTextView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
        if (appCompatTextView != null) {
            id = R.id.infoGeneralText;
            AppCompatTextView appCompatTextView2 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (appCompatTextView2 != null) {
                id = R.id.infoGeneralToolbar;
                SmallToolbarView smallToolbarView = (SmallToolbarView) ViewBindings.findChildViewById(rootView, id);
                if (smallToolbarView != null) {
                    id = R.id.rateInfoGeneral;
                    SimpleTextButton simpleTextButton = (SimpleTextButton) ViewBindings.findChildViewById(rootView, id);
                    if (simpleTextButton != null) {
                        id = R.id.shareInfoGeneral;
                        SimpleTextButton simpleTextButton2 = (SimpleTextButton) ViewBindings.findChildViewById(rootView, id);
                        if (simpleTextButton2 != null) {
                            id = R.id.withdrawConsent;
                            // withdrawConsent is bound as a text view, not a button, and is stored
                            // as withdrawText.
                            AppCompatTextView appCompatTextView3 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                            if (appCompatTextView3 != null) {
                                return new InfoGeneralBinding((LinearLayout) rootView, appCompatTextView, appCompatTextView2, smallToolbarView, simpleTextButton, simpleTextButton2, appCompatTextView3);
                            }
                        }
                    }
                }
            }
        }
        // Resolves the failing numeric ID back to its resource name, so the message names the view
        // rather than giving an integer.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
