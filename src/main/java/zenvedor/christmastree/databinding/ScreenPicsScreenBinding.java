package zenvedor.christmastree.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import zenvedor.christmastree.R;

import app.binding.MainToolbarBinding;
import app.binding.NavigationBinding;
import app.binding.TabBarBinding;

import valsaVio.utilities.MyDrawerLayout;

/**
 * Binds the screen_pics_screen layout: the list, and the toolbar, drawer menu and tab bar
 * includes, each wrapped in its own binding. The fragment inflates the layout and passes it to
 * bind.
 */
public final class ScreenPicsScreenBinding implements ViewBinding {
  @NonNull
  private final MyDrawerLayout root;

  @NonNull
  public final MainToolbarBinding mainToolbar;

  @NonNull
  public final NavigationBinding menuItems;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TabBarBinding tabBar;

  private ScreenPicsScreenBinding(@NonNull MyDrawerLayout root,
      @NonNull MainToolbarBinding mainToolbar, @NonNull NavigationBinding menuItems,
      @NonNull RecyclerView recyclerView, @NonNull TabBarBinding tabBar) {
    this.root = root;
    this.mainToolbar = mainToolbar;
    this.menuItems = menuItems;
    this.recyclerView = recyclerView;
    this.tabBar = tabBar;
  }

  @Override
  @NonNull
  public MyDrawerLayout getRoot() {
    return root;
  }

  @NonNull
  public static ScreenPicsScreenBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.mainToolbar;
      View mainToolbar = ViewBindings.findChildViewById(rootView, id);
      if (mainToolbar == null) {
        break missingId;
      }
      MainToolbarBinding binding_mainToolbar = MainToolbarBinding.bind(mainToolbar);

      id = R.id.menuItems;
      View menuItems = ViewBindings.findChildViewById(rootView, id);
      if (menuItems == null) {
        break missingId;
      }
      NavigationBinding binding_menuItems = NavigationBinding.bind(menuItems);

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

      // The root is cast last. A root of another class throws ClassCastException.
      return new ScreenPicsScreenBinding((MyDrawerLayout) rootView, binding_mainToolbar,
          binding_menuItems, recyclerView, binding_tabBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
