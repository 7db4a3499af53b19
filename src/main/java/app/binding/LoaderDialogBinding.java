/*
 * Binds the dialog_shared_lib_loader layout to typed fields for its download and exit views.
 * inflate builds the tree from that layout and passes its root to bind, which looks up each child
 * and either wraps them with the root or throws naming the first one it could not find.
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

public final class LoaderDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final GenericView download;

  @NonNull
  public final GenericView exit;

  private LoaderDialogBinding(@NonNull LinearLayout root, @NonNull GenericView download,
      @NonNull GenericView exit) {
    this.root = root;
    this.download = download;
    this.exit = exit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static LoaderDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoaderDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params here, and attaching is done by hand, so attachToParent
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_shared_lib_loader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoaderDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // download is looked up before exit, so download is the id reported when both are absent.
      id = R.id.download;
      GenericView download = (GenericView) ViewBindings.findChildViewById(rootView, id);
      if (download == null) {
        break missingId;
      }

      id = R.id.exit;
      GenericView exit = (GenericView) ViewBindings.findChildViewById(rootView, id);
      if (exit == null) {
        break missingId;
      }

      return new LoaderDialogBinding((LinearLayout) rootView, download, exit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
