/*
 * Turns an inflated view tree into typed references to five buttons under a LinearLayout root.
 * bind looks each child up by id in a fixed order and stops at the first absent one, throwing
 * NullPointerException with that id's resource name. Only when all five are found is the root cast
 * and the instance built. getRoot hands back that same root view.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import zenvedor.christmastree.R;

import valsaVio.customs.ImageButtonView;
import valsaVio.customs.SimpleTextButton;

/**
 * Holds the action and ad-free buttons under the preview card, and the buttons of the snow, lights
 * and melody settings.
 */
public final class PreviewSettingsButtonsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final SimpleTextButton actionButton;

  @NonNull
  public final ImageButtonView adFreePreview;

  @NonNull
  public final ImageButtonView lightsButton;

  @NonNull
  public final ImageButtonView melodyButton;

  @NonNull
  public final ImageButtonView snowButton;

  /**
   * Private, so bind is the only way in, and every view it receives has already passed a null
   * check.
   */
  private PreviewSettingsButtonsBinding(@NonNull LinearLayout root,
      @NonNull SimpleTextButton actionButton, @NonNull ImageButtonView adFreePreview,
      @NonNull ImageButtonView lightsButton, @NonNull ImageButtonView melodyButton,
      @NonNull ImageButtonView snowButton) {
    this.root = root;
    this.actionButton = actionButton;
    this.adFreePreview = adFreePreview;
    this.lightsButton = lightsButton;
    this.melodyButton = melodyButton;
    this.snowButton = snowButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static PreviewSettingsButtonsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Each break leaves the labelled block, skipping the return and falling through to the throw
    // below with id still set to the failed lookup.
    missingId: {
      // The lookup order decides which view is reported: if both adFreePreview and snowButton are
      // absent, the message names adFreePreview.
      id = R.id.actionButton;
      SimpleTextButton actionButton = (SimpleTextButton) ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.adFreePreview;
      ImageButtonView adFreePreview = (ImageButtonView) ViewBindings.findChildViewById(rootView, id);
      if (adFreePreview == null) {
        break missingId;
      }

      id = R.id.lightsButton;
      ImageButtonView lightsButton = (ImageButtonView) ViewBindings.findChildViewById(rootView, id);
      if (lightsButton == null) {
        break missingId;
      }

      id = R.id.melodyButton;
      ImageButtonView melodyButton = (ImageButtonView) ViewBindings.findChildViewById(rootView, id);
      if (melodyButton == null) {
        break missingId;
      }

      id = R.id.snowButton;
      // A view of the wrong class under a found id fails at this cast with ClassCastException,
      // before the null check is reached.
      ImageButtonView snowButton = (ImageButtonView) ViewBindings.findChildViewById(rootView, id);
      if (snowButton == null) {
        break missingId;
      }

      // The root is cast last. A root of another class throws ClassCastException.
      return new PreviewSettingsButtonsBinding((LinearLayout) rootView, actionButton,
          adFreePreview, lightsButton, melodyButton, snowButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
