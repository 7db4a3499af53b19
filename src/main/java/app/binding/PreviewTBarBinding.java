package app.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import zenvedor.christmastree.R;

import valsaVio.customs.ImageButtonView;

/**
 * Holds the menu and back buttons of the preview screen's top bar.
 */
public final class PreviewTBarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final ImageButtonView backButton;

  @NonNull
  public final ImageButtonView menuButton;

  private PreviewTBarBinding(@NonNull RelativeLayout root, @NonNull ImageButtonView backButton,
      @NonNull ImageButtonView menuButton) {
    this.root = root;
    this.backButton = backButton;
    this.menuButton = menuButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static PreviewTBarBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.backButton;
      ImageButtonView backButton = (ImageButtonView) ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.menuButton;
      ImageButtonView menuButton = (ImageButtonView) ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      // The root is cast last. A root of another class throws ClassCastException.
      return new PreviewTBarBinding((RelativeLayout) rootView, backButton, menuButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
