/*
 * Gives typed access to the home-ads dialog from R.layout.dialog_home_ads: a ScrollView root with
 * a title text, an image and three SimpleTextButtons for yes, no and later. The inflate overloads
 * create the tree and always finish in bind. bind finds the five children by ID and constructs the
 * holder, or throws an NPE naming the first ID it could not find. Field names differ from layout
 * IDs (laterHomeAds becomes laterButton, and so on), so callers use field names while the error
 * message shows the layout ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import zenvedor.christmastree.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import valsaVio.customs.SimpleTextButton;

public final class HomeAdsBinding implements ViewBinding {
    @NotNull
    private final ScrollView root;

    @NotNull
    public final AppCompatTextView adTitle;

    @NotNull
    public final AppCompatImageView homeAdsImage;

    @NotNull
    public final SimpleTextButton laterButton;

    @NotNull
    public final SimpleTextButton noButton;

    @NotNull
    public final SimpleTextButton yesButton;

    private HomeAdsBinding(@NotNull ScrollView root, @NotNull AppCompatTextView adTitle, @NotNull AppCompatImageView homeAdsImage, @NotNull SimpleTextButton laterButton, @NotNull SimpleTextButton noButton, @NotNull SimpleTextButton yesButton) {
        this.root = root;
        this.adTitle = adTitle;
        this.homeAdsImage = homeAdsImage;
        this.laterButton = laterButton;
        this.noButton = noButton;
        this.yesButton = yesButton;
    }

    @Override
    @NotNull
    public ScrollView getRoot() {
        return this.root;
    }

    @NotNull
    public static HomeAdsBinding inflate(@NotNull LayoutInflater inflater) {
        // Shortcut for inflating with no parent and no attachment; the returned root is detached.
        return inflate(inflater, null, false);
    }

    @NotNull
    public static HomeAdsBinding inflate(@NotNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false even when attachToParent is true, because an attaching inflate
        // returns the parent rather than the layout root, and bind needs the root.
        View root = inflater.inflate(R.layout.dialog_home_ads, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NotNull
    public static HomeAdsBinding bind(@NotNull View rootView) {
        // Checked in the order adTitle, homeAdsImage, laterHomeAds, noHomeAds, yesHomeAds; a
        // missing noHomeAds, for instance, leaves id at noHomeAds and yesHomeAds is never
        // searched.
        int id = R.id.adTitle;
        AppCompatTextView appCompatTextView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
        if (appCompatTextView != null) {
            id = R.id.homeAdsImage;
            AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (appCompatImageView != null) {
                id = R.id.laterHomeAds;
                SimpleTextButton simpleTextButton = (SimpleTextButton) ViewBindings.findChildViewById(rootView, id);
                if (simpleTextButton != null) {
                    id = R.id.noHomeAds;
                    SimpleTextButton simpleTextButton2 = (SimpleTextButton) ViewBindings.findChildViewById(rootView, id);
                    if (simpleTextButton2 != null) {
                        id = R.id.yesHomeAds;
                        SimpleTextButton simpleTextButton3 = (SimpleTextButton) ViewBindings.findChildViewById(rootView, id);
                        if (simpleTextButton3 != null) {
                            // Arguments follow lookup order, which matches the constructor's
                            // later, no, yes parameter order.
                            return new HomeAdsBinding((ScrollView) rootView, appCompatTextView, appCompatImageView, simpleTextButton, simpleTextButton2, simpleTextButton3);
                        }
                    }
                }
            }
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
