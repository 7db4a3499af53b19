/*
 * Binds a navigation panel whose ScrollView root holds five NavItemView entries and one
 * PremiumNavItemView. Only bind is provided, so the layout is inflated elsewhere and its root
 * passed in. bind searches for backNav, infoNav, moreNav, premiumNav, rateNav and shareNav in that
 * order and returns a holder only when all six exist.
 */
package app.binding;

import android.view.View;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import zenvedor.christmastree.R;

import org.jetbrains.annotations.NotNull;

import valsaVio.customs.NavItemView;
import valsaVio.customs.PremiumNavItemView;

public final class NavigationBinding implements ViewBinding {
    @NotNull
    private final ScrollView root;

    @NotNull
    public final NavItemView backNav;

    @NotNull
    public final NavItemView infoNav;

    @NotNull
    public final NavItemView moreNav;

    /**
     * The only entry typed as PremiumNavItemView; the rest are plain NavItemView.
     */
    @NotNull
    public final PremiumNavItemView premiumNav;

    @NotNull
    public final NavItemView rateNav;

    @NotNull
    public final NavItemView shareNav;

    /**
     * Private; instances come solely from bind, after every lookup has succeeded.
     */
    private NavigationBinding(@NotNull ScrollView root, @NotNull NavItemView backNav, @NotNull NavItemView infoNav, @NotNull NavItemView moreNav, @NotNull PremiumNavItemView premiumNav, @NotNull NavItemView rateNav, @NotNull NavItemView shareNav) {
        this.root = root;
        this.backNav = backNav;
        this.infoNav = infoNav;
        this.moreNav = moreNav;
        this.premiumNav = premiumNav;
        this.rateNav = rateNav;
        this.shareNav = shareNav;
    }

    @Override
    @NotNull
    public ScrollView getRoot() {
        return this.root;
    }

    @NotNull
    public static NavigationBinding bind(@NotNull View rootView) {
        // Each lookup runs only if the previous one succeeded; id is updated before each so it
        // names the view currently being sought.
        int id = R.id.backNav;
        NavItemView navItemView = (NavItemView) ViewBindings.findChildViewById(rootView, id);
        if (navItemView != null) {
            id = R.id.infoNav;
            NavItemView navItemView2 = (NavItemView) ViewBindings.findChildViewById(rootView, id);
            if (navItemView2 != null) {
                id = R.id.moreNav;
                NavItemView navItemView3 = (NavItemView) ViewBindings.findChildViewById(rootView, id);
                if (navItemView3 != null) {
                    id = R.id.premiumNav;
                    // Cast to PremiumNavItemView, so a view with this ID but of another class
                    // raises ClassCastException rather than the missing-view NPE.
                    PremiumNavItemView premiumNavItemView = (PremiumNavItemView) ViewBindings.findChildViewById(rootView, id);
                    if (premiumNavItemView != null) {
                        id = R.id.rateNav;
                        NavItemView navItemView4 = (NavItemView) ViewBindings.findChildViewById(rootView, id);
                        if (navItemView4 != null) {
                            id = R.id.shareNav;
                            NavItemView navItemView5 = (NavItemView) ViewBindings.findChildViewById(rootView, id);
                            if (navItemView5 != null) {
                                // rootView is cast to ScrollView only here, so a non-ScrollView
                                // root is detected after all children were found.
                                return new NavigationBinding((ScrollView) rootView, navItemView, navItemView2, navItemView3, premiumNavItemView, navItemView4, navItemView5);
                            }
                        }
                    }
                }
            }
        }
        // Reached on the first null lookup; for example, a layout lacking moreNav reports moreNav
        // even if rateNav is also gone.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
