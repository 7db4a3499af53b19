/*
 * Inflates the dialog_light_options layout and exposes a back image view plus three groups (roof,
 * tree, window), each made of an ImageButtonView, a LinearLayout and a text view, as final fields.
 * inflate builds the view tree and hands it to bind. bind looks up every required child by id in a
 * fixed order and either returns a fully populated binding or throws, naming the first id it could
 * not find. No field can be null after construction, so callers need no null checks on them.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import zenvedor.christmastree.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import valsaVio.customs.ImageButtonView;

public final class LightOptionsDialogBinding implements ViewBinding {
  /**
   * Same object that getRoot returns; being private, the root is reached only through getRoot,
   * typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Filled from R.id.back, so the field name and the layout id differ.
   */
  @NonNull
  public final AppCompatImageView backButton;

  @NonNull
  public final ImageButtonView roofLights;

  @NonNull
  public final LinearLayout roofLightsLayout;

  @NonNull
  public final AppCompatTextView roofLightsText;

  @NonNull
  public final ImageButtonView treeLights;

  @NonNull
  public final LinearLayout treeLightsLayout;

  @NonNull
  public final AppCompatTextView treeLightsText;

  @NonNull
  public final ImageButtonView windowLights;

  @NonNull
  public final LinearLayout windowLightsLayout;

  @NonNull
  public final AppCompatTextView windowLightsText;

  private LightOptionsDialogBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView backButton, @NonNull ImageButtonView roofLights,
      @NonNull LinearLayout roofLightsLayout, @NonNull AppCompatTextView roofLightsText,
      @NonNull ImageButtonView treeLights, @NonNull LinearLayout treeLightsLayout,
      @NonNull AppCompatTextView treeLightsText, @NonNull ImageButtonView windowLights,
      @NonNull LinearLayout windowLightsLayout, @NonNull AppCompatTextView windowLightsText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.roofLights = roofLights;
    this.roofLightsLayout = roofLightsLayout;
    this.roofLightsText = roofLightsText;
    this.treeLights = treeLights;
    this.treeLightsLayout = treeLightsLayout;
    this.treeLightsText = treeLightsText;
    this.windowLights = windowLights;
    this.windowLightsLayout = windowLightsLayout;
    this.windowLightsText = windowLightsText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LightOptionsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout root's layout_ attributes have no container to build params from
    // and are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LightOptionsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the parent only supplies layout params and the returned view
    // is the inflated root itself rather than the parent; attaching is done separately below.
    View root = inflater.inflate(R.layout.dialog_light_options, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LightOptionsDialogBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookup order decides which id is reported when several are absent: back is checked first
      // and windowLightsText last.
      id = R.id.back;
      AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.roofLights;
      ImageButtonView roofLights = ViewBindings.findChildViewById(rootView, id);
      if (roofLights == null) {
        break missingId;
      }

      id = R.id.roofLightsLayout;
      LinearLayout roofLightsLayout = ViewBindings.findChildViewById(rootView, id);
      if (roofLightsLayout == null) {
        break missingId;
      }

      id = R.id.roofLightsText;
      AppCompatTextView roofLightsText = ViewBindings.findChildViewById(rootView, id);
      if (roofLightsText == null) {
        break missingId;
      }

      id = R.id.treeLights;
      ImageButtonView treeLights = ViewBindings.findChildViewById(rootView, id);
      if (treeLights == null) {
        break missingId;
      }

      id = R.id.treeLightsLayout;
      LinearLayout treeLightsLayout = ViewBindings.findChildViewById(rootView, id);
      if (treeLightsLayout == null) {
        break missingId;
      }

      id = R.id.treeLightsText;
      AppCompatTextView treeLightsText = ViewBindings.findChildViewById(rootView, id);
      if (treeLightsText == null) {
        break missingId;
      }

      id = R.id.windowLights;
      ImageButtonView windowLights = ViewBindings.findChildViewById(rootView, id);
      if (windowLights == null) {
        break missingId;
      }

      id = R.id.windowLightsLayout;
      LinearLayout windowLightsLayout = ViewBindings.findChildViewById(rootView, id);
      if (windowLightsLayout == null) {
        break missingId;
      }

      id = R.id.windowLightsText;
      AppCompatTextView windowLightsText = ViewBindings.findChildViewById(rootView, id);
      if (windowLightsText == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only after all ten lookups succeed, so a root of another
      // type throws ClassCastException here rather than at the start.
      return new LightOptionsDialogBinding((LinearLayout) rootView, backButton, roofLights,
          roofLightsLayout, roofLightsText, treeLights, treeLightsLayout, treeLightsText,
          windowLights, windowLightsLayout, windowLightsText);
    }
    // getResourceName gives the id in package:type/name form, which goes into the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
