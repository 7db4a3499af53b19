/*
 * Binds the dialog_snow_options layout: a back image and five image buttons inside a LinearLayout
 * root. inflate builds the tree from that layout and passes its root to bind. bind finds each
 * child in a fixed order and either returns a binding holding all of them or throws naming the
 * first absent one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import zenvedor.christmastree.R;

import valsaVio.customs.ImageButtonView;

public final class SnowOptionsDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final AppCompatImageView back;

  @NonNull
  public final ImageButtonView snowDirection;

  @NonNull
  public final ImageButtonView snowIntensity;

  @NonNull
  public final ImageButtonView snowOpacity;

  @NonNull
  public final ImageButtonView snowSize;

  @NonNull
  public final ImageButtonView snowVelocity;

  private SnowOptionsDialogBinding(@NonNull LinearLayout root, @NonNull AppCompatImageView back,
      @NonNull ImageButtonView snowDirection, @NonNull ImageButtonView snowIntensity,
      @NonNull ImageButtonView snowOpacity, @NonNull ImageButtonView snowSize,
      @NonNull ImageButtonView snowVelocity) {
    this.root = root;
    this.back = back;
    this.snowDirection = snowDirection;
    this.snowIntensity = snowIntensity;
    this.snowOpacity = snowOpacity;
    this.snowSize = snowSize;
    this.snowVelocity = snowVelocity;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static SnowOptionsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root receives no layout params from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SnowOptionsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation. attachToParent true adds the root
    // by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_snow_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SnowOptionsDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // back is checked first, then the five buttons in the order they are declared, so the
      // earliest missing one in that order is the one named.
      id = R.id.back;
      // A view found under this id but of another type throws ClassCastException here, rather than
      // being reported as missing.
      AppCompatImageView back = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.snowDirection;
      ImageButtonView snowDirection = (ImageButtonView) ViewBindings.findChildViewById(rootView, id);
      if (snowDirection == null) {
        break missingId;
      }

      id = R.id.snowIntensity;
      ImageButtonView snowIntensity = (ImageButtonView) ViewBindings.findChildViewById(rootView, id);
      if (snowIntensity == null) {
        break missingId;
      }

      id = R.id.snowOpacity;
      ImageButtonView snowOpacity = (ImageButtonView) ViewBindings.findChildViewById(rootView, id);
      if (snowOpacity == null) {
        break missingId;
      }

      id = R.id.snowSize;
      ImageButtonView snowSize = (ImageButtonView) ViewBindings.findChildViewById(rootView, id);
      if (snowSize == null) {
        break missingId;
      }

      id = R.id.snowVelocity;
      ImageButtonView snowVelocity = (ImageButtonView) ViewBindings.findChildViewById(rootView, id);
      if (snowVelocity == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's top view is not a LinearLayout.
      return new SnowOptionsDialogBinding((LinearLayout) rootView, back, snowDirection, snowIntensity, snowOpacity, snowSize, snowVelocity);
    }
    // Only reached through a break, with id on the view whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
