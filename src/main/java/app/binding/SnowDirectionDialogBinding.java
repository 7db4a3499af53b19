/*
 * Binds the dialog_snow_direction layout, whose RelativeLayout root holds several image buttons
 * and a text view. inflate creates the tree from that layout and passes its root to bind, which
 * looks up the seven children one by one. bind either builds the binding or throws naming the
 * first child it could not find. The fields are final and set only by the private constructor,
 * which bind calls only after every lookup succeeds, so a binding always holds all seven views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import zenvedor.christmastree.R;

import valsaVio.customs.ImageButtonView;

public final class SnowDirectionDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final ImageButtonView centerDirection;

  @NonNull
  public final ImageButtonView exit;

  @NonNull
  public final ImageButtonView leftDirection;

  @NonNull
  public final ImageButtonView rightDirection;

  @NonNull
  public final ImageButtonView softLeftDirection;

  @NonNull
  public final ImageButtonView softRightDirection;

  @NonNull
  public final AppCompatTextView text;

  private SnowDirectionDialogBinding(@NonNull RelativeLayout root,
      @NonNull ImageButtonView centerDirection, @NonNull ImageButtonView exit,
      @NonNull ImageButtonView leftDirection, @NonNull ImageButtonView rightDirection,
      @NonNull ImageButtonView softLeftDirection, @NonNull ImageButtonView softRightDirection,
      @NonNull AppCompatTextView text) {
    this.root = root;
    this.centerDirection = centerDirection;
    this.exit = exit;
    this.leftDirection = leftDirection;
    this.rightDirection = rightDirection;
    this.softLeftDirection = softLeftDirection;
    this.softRightDirection = softRightDirection;
    this.text = text;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static SnowDirectionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, leaving the root without container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SnowDirectionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the parent, when given, only lends layout params. Attaching
    // happens by hand, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_snow_direction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SnowDirectionDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // The order of lookups decides which id is reported. For example, with both exit and text
      // missing, exit is named because it is checked second and text last.
      id = R.id.centerDirection;
      ImageButtonView centerDirection = (ImageButtonView) ViewBindings.findChildViewById(rootView, id);
      if (centerDirection == null) {
        break missingId;
      }

      id = R.id.exit;
      ImageButtonView exit = (ImageButtonView) ViewBindings.findChildViewById(rootView, id);
      if (exit == null) {
        break missingId;
      }

      id = R.id.leftDirection;
      ImageButtonView leftDirection = (ImageButtonView) ViewBindings.findChildViewById(rootView, id);
      if (leftDirection == null) {
        break missingId;
      }

      id = R.id.rightDirection;
      ImageButtonView rightDirection = (ImageButtonView) ViewBindings.findChildViewById(rootView, id);
      if (rightDirection == null) {
        break missingId;
      }

      id = R.id.softLeftDirection;
      ImageButtonView softLeftDirection = (ImageButtonView) ViewBindings.findChildViewById(rootView, id);
      if (softLeftDirection == null) {
        break missingId;
      }

      id = R.id.softRightDirection;
      ImageButtonView softRightDirection = (ImageButtonView) ViewBindings.findChildViewById(rootView, id);
      if (softRightDirection == null) {
        break missingId;
      }

      id = R.id.text;
      AppCompatTextView text = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's top view is not a RelativeLayout.
      return new SnowDirectionDialogBinding((RelativeLayout) rootView, centerDirection, exit,
          leftDirection, rightDirection, softLeftDirection, softRightDirection, text);
    }
    // Converts the numeric id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
