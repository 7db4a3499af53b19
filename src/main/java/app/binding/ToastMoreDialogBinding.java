/*
 * Binds the dialog_toast_more layout to a typed field for its buttonMoreToast view. inflate builds
 * the tree from that layout and passes its root to bind, which returns a binding or throws naming
 * buttonMoreToast if it cannot be found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import zenvedor.christmastree.R;

import valsaVio.customs.GenericView;

public final class ToastMoreDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final GenericView buttonMoreToast;

  private ToastMoreDialogBinding(@NonNull LinearLayout root,
      @NonNull GenericView buttonMoreToast) {
    this.root = root;
    this.buttonMoreToast = buttonMoreToast;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ToastMoreDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout params from a container and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToastMoreDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so attachToParent true adds the root by hand and then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.dialog_toast_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToastMoreDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.buttonMoreToast;
      GenericView buttonMoreToast = (GenericView) ViewBindings.findChildViewById(rootView, id);
      if (buttonMoreToast == null) {
        break missingId;
      }

      return new ToastMoreDialogBinding((LinearLayout) rootView, buttonMoreToast);
    }
    // Reached only when the lookup returned null, and the numeric id is turned into its resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
