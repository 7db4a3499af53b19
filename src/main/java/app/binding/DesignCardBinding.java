/*
 * Wraps an inflated design card: a CardView root holding an image, name and status texts, like and
 * clear buttons, a lock icon and a circular progress bar. Only bind is offered, so the caller must
 * inflate the card layout elsewhere and pass its root in. bind checks nine child IDs in a fixed
 * order and returns a holder only when all are present. Otherwise it throws, naming the first ID
 * it failed to find.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import zenvedor.christmastree.R;

import org.jetbrains.annotations.NotNull;

import valsaVio.customs.CircularBarWithPercent;
import valsaVio.customs.ImageButtonView;

public final class DesignCardBinding implements ViewBinding {
    @NotNull
    private final CardView root;

    /**
     * The same object as root; both constructor arguments receive the single cast rootView.
     */
    @NotNull
    public final CardView cardView;

    @NotNull
    public final ImageButtonView clearButton;

    @NotNull
    public final ConstraintLayout constraintLayout;

    @NotNull
    public final TextView downloadErrorText;

    @NotNull
    public final TextView free;

    @NotNull
    public final ImageView image;

    @NotNull
    public final ImageButtonView likeButton;

    @NotNull
    public final ImageView lockIcon;

    @NotNull
    public final TextView name;

    @NotNull
    public final CircularBarWithPercent progressBar;

    /**
     * Private; only bind calls it, after every child lookup has succeeded, so no field is ever
     * null.
     */
    private DesignCardBinding(@NotNull CardView root, @NotNull CardView cardView, @NotNull ImageButtonView clearButton, @NotNull ConstraintLayout constraintLayout, @NotNull TextView downloadErrorText, @NotNull TextView free, @NotNull ImageView image, @NotNull ImageButtonView likeButton, @NotNull ImageView lockIcon, @NotNull TextView name, @NotNull CircularBarWithPercent progressBar) {
        this.root = root;
        this.cardView = cardView;
        this.clearButton = clearButton;
        this.constraintLayout = constraintLayout;
        this.downloadErrorText = downloadErrorText;
        this.free = free;
        this.image = image;
        this.likeButton = likeButton;
        this.lockIcon = lockIcon;
        this.name = name;
        this.progressBar = progressBar;
    }

    @Override
    @NotNull
    public CardView getRoot() {
        return this.root;
    }

    @NotNull
    public static DesignCardBinding bind(@NotNull View rootView) {
        // The cast happens before any lookup, so a root that is not a CardView fails with
        // ClassCastException before any ID is checked.
        CardView cardView = (CardView) rootView;
        // Lookup order is clear, constraintLayout, downloadErrorText, free, image, like, lock,
        // name, progressBar; id tracks the current step so the error reports the first missing
        // one. For example, if image and lock are both absent, the method stops at image and only
        // image's name appears in the message.
        int id = R.id.clear;
        ImageButtonView imageButtonView = (ImageButtonView) ViewBindings.findChildViewById(rootView, id);
        if (imageButtonView != null) {
            id = R.id.constraintLayout;
            ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (constraintLayout != null) {
                id = R.id.downloadErrorText;
                TextView textView = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (textView != null) {
                    id = R.id.free;
                    TextView textView2 = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (textView2 != null) {
                        id = R.id.image;
                        ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
                        if (imageView != null) {
                            id = R.id.like;
                            ImageButtonView imageButtonView2 = (ImageButtonView) ViewBindings.findChildViewById(rootView, id);
                            if (imageButtonView2 != null) {
                                id = R.id.lock;
                                ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                if (imageView2 != null) {
                                    id = R.id.name;
                                    TextView textView3 = (TextView) ViewBindings.findChildViewById(rootView, id);
                                    if (textView3 != null) {
                                        id = R.id.progressBar;
                                        CircularBarWithPercent circularBarWithPercent = (CircularBarWithPercent) ViewBindings.findChildViewById(rootView, id);
                                        if (circularBarWithPercent != null) {
                                            // cardView is passed twice, filling both root and the
                                            // public cardView field.
                                            return new DesignCardBinding(cardView, cardView, imageButtonView, constraintLayout, textView, textView2, imageView, imageButtonView2, imageView2, textView3, circularBarWithPercent);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null; id still holds that lookup's ID.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
