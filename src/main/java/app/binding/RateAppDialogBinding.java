/*
 * Inflates the dialog_rate_app layout and exposes two SimpleTextButton fields, an image view, and
 * five ImageButtonView fields star1 to star5, all under a LinearLayout root. inflate builds the
 * tree and passes it to bind. bind checks each id in a fixed order and throws, naming the first
 * one absent. A returned binding has every field non-null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import zenvedor.christmastree.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import valsaVio.customs.ImageButtonView;
import valsaVio.customs.SimpleTextButton;

public final class RateAppDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SimpleTextButton commentRate;

  @NonNull
  public final SimpleTextButton exitRate;

  @NonNull
  public final AppCompatImageView rateImageStar;

  /**
   * star1 through star5 are filled from ids s1 through s5 in matching order, so star1 holds the
   * view with id s1.
   */
  @NonNull
  public final ImageButtonView star1;

  @NonNull
  public final ImageButtonView star2;

  @NonNull
  public final ImageButtonView star3;

  @NonNull
  public final ImageButtonView star4;

  @NonNull
  public final ImageButtonView star5;

  private RateAppDialogBinding(@NonNull LinearLayout rootView,
      @NonNull SimpleTextButton commentRate, @NonNull SimpleTextButton exitRate,
      @NonNull AppCompatImageView rateImageStar, @NonNull ImageButtonView star1,
      @NonNull ImageButtonView star2, @NonNull ImageButtonView star3, @NonNull ImageButtonView star4,
      @NonNull ImageButtonView star5) {
    this.rootView = rootView;
    this.commentRate = commentRate;
    this.exitRate = exitRate;
    this.rateImageStar = rateImageStar;
    this.star1 = star1;
    this.star2 = star2;
    this.star3 = star3;
    this.star4 = star4;
    this.star5 = star5;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RateAppDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params come from no container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RateAppDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false, so the inflated root itself comes back; when attachToParent is true, the
    // addView below attaches it, and parent must then be non-null.
    View root = inflater.inflate(R.layout.dialog_rate_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RateAppDialogBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      // Checks run commentRate, exitRate, rateImageStar, then s1 to s5. For example, if both
      // exitRate and s3 are missing, only exitRate is reported, because the first break ends the
      // search.
      id = R.id.commentRate;
      SimpleTextButton commentRate = ViewBindings.findChildViewById(rootView, id);
      if (commentRate == null) {
        break missingId;
      }

      id = R.id.exitRate;
      SimpleTextButton exitRate = ViewBindings.findChildViewById(rootView, id);
      if (exitRate == null) {
        break missingId;
      }

      id = R.id.rateImageStar;
      AppCompatImageView rateImageStar = ViewBindings.findChildViewById(rootView, id);
      if (rateImageStar == null) {
        break missingId;
      }

      id = R.id.s1;
      ImageButtonView star1 = ViewBindings.findChildViewById(rootView, id);
      if (star1 == null) {
        break missingId;
      }

      id = R.id.s2;
      ImageButtonView star2 = ViewBindings.findChildViewById(rootView, id);
      if (star2 == null) {
        break missingId;
      }

      id = R.id.s3;
      ImageButtonView star3 = ViewBindings.findChildViewById(rootView, id);
      if (star3 == null) {
        break missingId;
      }

      id = R.id.s4;
      ImageButtonView star4 = ViewBindings.findChildViewById(rootView, id);
      if (star4 == null) {
        break missingId;
      }

      id = R.id.s5;
      ImageButtonView star5 = ViewBindings.findChildViewById(rootView, id);
      if (star5 == null) {
        break missingId;
      }

      // The LinearLayout cast is made only after all eight lookups succeed.
      return new RateAppDialogBinding((LinearLayout) rootView, commentRate, exitRate,
          rateImageStar, star1, star2, star3, star4, star5);
    }
    // id holds the value set just before the failing lookup, so the message names that view's
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
