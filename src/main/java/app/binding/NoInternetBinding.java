/*
 * Gives typed access to a retry SimpleTextButton, an image and two text views inside a
 * ConstraintLayout root. There is no inflate here: the caller supplies an already inflated view.
 * bind checks each required id in order and throws, naming the first id absent. The root is stored
 * twice, as rootView and as container.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import zenvedor.christmastree.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import valsaVio.customs.SimpleTextButton;

public final class NoInternetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Filled from R.id.noInternetRetryButton, which is the first id checked.
   */
  @NonNull
  public final SimpleTextButton noInternetRetryButton;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView noNetImage;

  @NonNull
  public final TextView noNetText1;

  @NonNull
  public final TextView noNetText2;

  private NoInternetBinding(@NonNull ConstraintLayout rootView,
      @NonNull SimpleTextButton noInternetRetryButton, @NonNull ConstraintLayout container,
      @NonNull ImageView noNetImage, @NonNull TextView noNetText1, @NonNull TextView noNetText2) {
    this.rootView = rootView;
    this.noInternetRetryButton = noInternetRetryButton;
    this.container = container;
    this.noNetImage = noNetImage;
    this.noNetText1 = noNetText1;
    this.noNetText2 = noNetText2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoInternetBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.noInternetRetryButton;
      SimpleTextButton noInternetRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (noInternetRetryButton == null) {
        break missingId;
      }

      // The root is used directly as container, and the cast runs after the retry-button lookup.
      // So a missing retry button is reported even when the root has the wrong type, and a wrong
      // type fails here with ClassCastException before the image lookup.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.noNetImage;
      ImageView noNetImage = ViewBindings.findChildViewById(rootView, id);
      if (noNetImage == null) {
        break missingId;
      }

      id = R.id.noNetText1;
      TextView noNetText1 = ViewBindings.findChildViewById(rootView, id);
      if (noNetText1 == null) {
        break missingId;
      }

      id = R.id.noNetText2;
      TextView noNetText2 = ViewBindings.findChildViewById(rootView, id);
      if (noNetText2 == null) {
        break missingId;
      }

      return new NoInternetBinding((ConstraintLayout) rootView, noInternetRetryButton, container,
          noNetImage, noNetText1, noNetText2);
    }
    // id holds the value whose lookup just returned null, and its resource name goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
