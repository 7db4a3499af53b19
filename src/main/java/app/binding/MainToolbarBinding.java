package app.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import zenvedor.christmastree.R;

import valsaVio.customs.ImageButtonView;

/**
 * Holds the menu and more buttons of the main toolbar, an include of the pics screen.
 */
public final class MainToolbarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final ImageButtonView menuMain;

  @NonNull
  public final ImageButtonView moreMain;

  private MainToolbarBinding(@NonNull RelativeLayout root, @NonNull ImageButtonView menuMain,
      @NonNull ImageButtonView moreMain) {
    this.root = root;
    this.menuMain = menuMain;
    this.moreMain = moreMain;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static MainToolbarBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.menuMain;
      ImageButtonView menuMain = (ImageButtonView) ViewBindings.findChildViewById(rootView, id);
      if (menuMain == null) {
        break missingId;
      }

      id = R.id.moreMain;
      ImageButtonView moreMain = (ImageButtonView) ViewBindings.findChildViewById(rootView, id);
      if (moreMain == null) {
        break missingId;
      }

      // The root is cast last. A root of another class throws ClassCastException.
      return new MainToolbarBinding((RelativeLayout) rootView, menuMain, moreMain);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
