/*
 * Inflates the dialog_revoke_consent layout and exposes two SimpleTextButton fields, allowData and
 * exit, under a LinearLayout root. inflate passes the new tree to bind, which checks allowData and
 * then exit and throws, naming the first id absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import zenvedor.christmastree.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import valsaVio.customs.SimpleTextButton;

public final class RevokeConsentDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SimpleTextButton allowData;

  @NonNull
  public final SimpleTextButton exit;

  private RevokeConsentDialogBinding(@NonNull LinearLayout rootView,
      @NonNull SimpleTextButton allowData, @NonNull SimpleTextButton exit) {
    this.rootView = rootView;
    this.allowData = allowData;
    this.exit = exit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RevokeConsentDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root has no container to build layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RevokeConsentDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false, so the inflated root comes back; the addView below, used when
    // attachToParent is true, needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_revoke_consent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RevokeConsentDialogBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.allowData;
      SimpleTextButton allowData = ViewBindings.findChildViewById(rootView, id);
      if (allowData == null) {
        break missingId;
      }

      id = R.id.exit;
      SimpleTextButton exit = ViewBindings.findChildViewById(rootView, id);
      if (exit == null) {
        break missingId;
      }

      // The LinearLayout cast happens after both lookups, so a root of the wrong type fails here
      // with ClassCastException.
      return new RevokeConsentDialogBinding((LinearLayout) rootView, allowData, exit);
    }
    // id holds the value whose lookup returned null; allowData is the one reported if both are
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
