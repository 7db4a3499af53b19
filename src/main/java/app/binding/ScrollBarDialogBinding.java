/*
 * Inflates the dialog_scrollbar layout and exposes a SpaceBarView and a sideExit ImageButtonView
 * under a RelativeLayout root. inflate hands the tree to bind, which checks scrollBar and then
 * sideExit and throws, naming the first id absent.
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

import valsaVio.customs.ImageButtonView;
import valsaVio.customs.SpaceBarView;

public final class ScrollBarDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SpaceBarView scrollBar;

  @NonNull
  public final ImageButtonView sideExit;

  private ScrollBarDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull SpaceBarView scrollBar, @NonNull ImageButtonView sideExit) {
    this.rootView = rootView;
    this.scrollBar = scrollBar;
    this.sideExit = sideExit;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScrollBarDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScrollBarDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false, so the inflated root itself is returned; the addView below attaches it when
    // asked and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_scrollbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScrollBarDialogBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.scrollBar;
      SpaceBarView scrollBar = ViewBindings.findChildViewById(rootView, id);
      if (scrollBar == null) {
        break missingId;
      }

      id = R.id.sideExit;
      ImageButtonView sideExit = ViewBindings.findChildViewById(rootView, id);
      if (sideExit == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only after both lookups succeed.
      return new ScrollBarDialogBinding((RelativeLayout) rootView, scrollBar, sideExit);
    }
    // id holds the failing lookup's value; for example, it is the sideExit id when scrollBar was
    // found but sideExit was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
