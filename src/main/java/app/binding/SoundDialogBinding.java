/*
 * Binds the dialog_sound layout, whose RelativeLayout root holds an exit button and five radio
 * check box views. inflate builds the tree and passes its root to bind. bind looks up each child
 * in a fixed order and either wraps them all or throws naming the first missing one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import zenvedor.christmastree.R;

import valsaVio.customs.ImageButtonView;
import valsaVio.customs.RadioCheckBoxView;

public final class SoundDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final ImageButtonView exit;

  @NonNull
  public final RadioCheckBoxView melody1;

  @NonNull
  public final RadioCheckBoxView melody2;

  @NonNull
  public final RadioCheckBoxView melody3;

  @NonNull
  public final RadioCheckBoxView melody4;

  @NonNull
  public final RadioCheckBoxView noMelody;

  private SoundDialogBinding(@NonNull RelativeLayout root, @NonNull ImageButtonView exit,
      @NonNull RadioCheckBoxView melody1, @NonNull RadioCheckBoxView melody2,
      @NonNull RadioCheckBoxView melody3, @NonNull RadioCheckBoxView melody4,
      @NonNull RadioCheckBoxView noMelody) {
    this.root = root;
    this.exit = exit;
    this.melody1 = melody1;
    this.melody2 = melody2;
    this.melody3 = melody3;
    this.melody4 = melody4;
    this.noMelody = noMelody;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static SoundDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SoundDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only lends layout params. Attaching is done by hand and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_sound, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SoundDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // Lookup order decides which id is reported. For example, with melody2 and noMelody both
      // absent, melody2 is named because it is checked earlier.
      id = R.id.exit;
      ImageButtonView exit = (ImageButtonView) ViewBindings.findChildViewById(rootView, id);
      if (exit == null) {
        break missingId;
      }

      id = R.id.melody1;
      // A view under this id of a different type throws ClassCastException here instead of being
      // reported as missing.
      RadioCheckBoxView melody1 = (RadioCheckBoxView) ViewBindings.findChildViewById(rootView, id);
      if (melody1 == null) {
        break missingId;
      }

      id = R.id.melody2;
      RadioCheckBoxView melody2 = (RadioCheckBoxView) ViewBindings.findChildViewById(rootView, id);
      if (melody2 == null) {
        break missingId;
      }

      id = R.id.melody3;
      RadioCheckBoxView melody3 = (RadioCheckBoxView) ViewBindings.findChildViewById(rootView, id);
      if (melody3 == null) {
        break missingId;
      }

      id = R.id.melody4;
      RadioCheckBoxView melody4 = (RadioCheckBoxView) ViewBindings.findChildViewById(rootView, id);
      if (melody4 == null) {
        break missingId;
      }

      id = R.id.noMelody;
      RadioCheckBoxView noMelody = (RadioCheckBoxView) ViewBindings.findChildViewById(rootView, id);
      if (noMelody == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException if the layout's top view is not a
      // RelativeLayout.
      return new SoundDialogBinding((RelativeLayout) rootView, exit, melody1, melody2, melody3,
          melody4, noMelody);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
