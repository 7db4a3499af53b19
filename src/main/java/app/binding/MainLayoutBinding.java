/*
 * Binds an already inflated layout whose root is a MyDrawerLayout, exposing a navigation view, a
 * list, a container layout and three included sub-layouts. There is no inflate here, so callers
 * pass the root view to bind. bind resolves each child in a fixed order, wraps each included
 * layout by passing its view to that layout's own bind, and throws naming the first view it cannot
 * find.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import zenvedor.christmastree.R;

import valsaVio.utilities.MyDrawerLayout;

public final class MainLayoutBinding implements ViewBinding {
  @NonNull
  private final MyDrawerLayout root;

  /**
   * Same object as the root, exposed under its layout id as well as through getRoot.
   */
  @NonNull
  public final MyDrawerLayout drawerLayout;

  /**
   * Built by passing the view found under mainToolbar to MainToolbarBinding.bind, rather than held
   * as a raw view.
   */
  @NonNull
  public final MainToolbarBinding mainToolbar;

  @NonNull
  public final NavigationBinding menuItems;

  @NonNull
  public final NavigationView navView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TabBarBinding tabBar;

  @NonNull
  public final RelativeLayout totalLayout;

  private MainLayoutBinding(@NonNull MyDrawerLayout root, @NonNull MyDrawerLayout drawerLayout,
      @NonNull MainToolbarBinding mainToolbar, @NonNull NavigationBinding menuItems,
      @NonNull NavigationView navView, @NonNull RecyclerView recyclerView,
      @NonNull TabBarBinding tabBar, @NonNull RelativeLayout totalLayout) {
    this.root = root;
    this.drawerLayout = drawerLayout;
    this.mainToolbar = mainToolbar;
    this.menuItems = menuItems;
    this.navView = navView;
    this.recyclerView = recyclerView;
    this.tabBar = tabBar;
    this.totalLayout = totalLayout;
  }

  @Override
  @NonNull
  public MyDrawerLayout getRoot() {
    return root;
  }

  @NonNull
  public static MainLayoutBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a MyDrawerLayout fails with
      // ClassCastException before any missing id could be reported.
      MyDrawerLayout drawerLayout = (MyDrawerLayout) rootView;

      id = R.id.mainToolbar;
      View mainToolbar = ViewBindings.findChildViewById(rootView, id);
      if (mainToolbar == null) {
        break missingId;
      }
      // The nested bind runs only after the null check, so it never receives a null view.
      MainToolbarBinding binding_mainToolbar = MainToolbarBinding.bind(mainToolbar);

      id = R.id.menuItems;
      View menuItems = ViewBindings.findChildViewById(rootView, id);
      if (menuItems == null) {
        break missingId;
      }
      NavigationBinding binding_menuItems = NavigationBinding.bind(menuItems);

      id = R.id.nav_view;
      NavigationView navView = (NavigationView) ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tabBar;
      View tabBar = ViewBindings.findChildViewById(rootView, id);
      if (tabBar == null) {
        break missingId;
      }
      TabBarBinding binding_tabBar = TabBarBinding.bind(tabBar);

      id = R.id.totalLayout;
      RelativeLayout totalLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (totalLayout == null) {
        break missingId;
      }

      // rootView is passed twice, as root and as drawerLayout, so both fields hold the same view.
      return new MainLayoutBinding((MyDrawerLayout) rootView, drawerLayout, binding_mainToolbar,
          binding_menuItems, navView, recyclerView, binding_tabBar, totalLayout);
    }
    // Reached only through a break, and getResourceName turns the numeric id into its resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
