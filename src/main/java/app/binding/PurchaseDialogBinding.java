/*
 * Inflates the dialog_purchase layout and exposes an exit ImageButtonView and two GenericView
 * fields under a RelativeLayout root. inflate builds the tree and hands it to bind. bind checks
 * exit, unlockFuture and unlockPresent in that order and throws, naming the first id absent, so a
 * returned binding always has all three.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import zenvedor.christmastree.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import valsaVio.customs.GenericView;
import valsaVio.customs.ImageButtonView;

public final class PurchaseDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButtonView exit;

  @NonNull
  public final GenericView unlockFuture;

  @NonNull
  public final GenericView unlockPresent;

  private PurchaseDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButtonView exit, @NonNull GenericView unlockFuture,
      @NonNull GenericView unlockPresent) {
    this.rootView = rootView;
    this.exit = exit;
    this.unlockFuture = unlockFuture;
    this.unlockPresent = unlockPresent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PurchaseDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the layout root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PurchaseDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false, so the returned view is the inflated root; attaching, when asked for, is
    // done by the addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_purchase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PurchaseDialogBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.exit;
      ImageButtonView exit = ViewBindings.findChildViewById(rootView, id);
      if (exit == null) {
        break missingId;
      }

      id = R.id.unlockFuture;
      GenericView unlockFuture = ViewBindings.findChildViewById(rootView, id);
      if (unlockFuture == null) {
        break missingId;
      }

      id = R.id.unlockPresent;
      GenericView unlockPresent = ViewBindings.findChildViewById(rootView, id);
      if (unlockPresent == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only after all three lookups succeed.
      return new PurchaseDialogBinding((RelativeLayout) rootView, exit, unlockFuture,
          unlockPresent);
    }
    // id holds the value whose lookup returned null, and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
