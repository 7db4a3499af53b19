/*
 * Binds the dialog_thank_you layout to a typed field for its single okThankYou view. inflate
 * builds the tree and passes its root to bind, which returns the binding or throws naming
 * okThankYou when that child is absent.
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

public final class ThankYouDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final GenericView okThankYou;

  private ThankYouDialogBinding(@NonNull LinearLayout root, @NonNull GenericView okThankYou) {
    this.root = root;
    this.okThankYou = okThankYou;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ThankYouDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ThankYouDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params. attachToParent true adds the root by hand, so it then
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_thank_you, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ThankYouDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.okThankYou;
      // A view with this id of a type other than GenericView throws ClassCastException rather than
      // the missing-view error.
      GenericView okThankYou = (GenericView) ViewBindings.findChildViewById(rootView, id);
      if (okThankYou == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's top view is not a LinearLayout.
      return new ThankYouDialogBinding((LinearLayout) rootView, okThankYou);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
