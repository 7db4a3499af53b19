/*
 * Gives typed access to a card layout's clear and like ImageButtonViews, an image and a name view;
 * bind checks that each id exists under a CardView root. The root is exposed both as rootView and
 * as cardView.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import zenvedor.christmastree.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import valsaVio.customs.ImageButtonView;

public final class PhotoCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageButtonView clear;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageButtonView like;

  /**
   * Typed as plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View name;

  private PhotoCardBinding(@NonNull CardView rootView, @NonNull CardView cardView,
      @NonNull ImageButtonView clear, @NonNull ImageView image, @NonNull ImageButtonView like,
      @NonNull View name) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.clear = clear;
    this.image = image;
    this.like = like;
    this.name = name;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoCardBinding bind(@NonNull View rootView) {
    // The cast runs before any lookup, so a root that is not a CardView throws ClassCastException
    // before any missing id is checked.
    CardView cardView = (CardView) rootView;

    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run clear, image, like, name, and the first null decides which id is reported.
      id = R.id.clear;
      ImageButtonView clear = ViewBindings.findChildViewById(rootView, id);
      if (clear == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.like;
      ImageButtonView like = ViewBindings.findChildViewById(rootView, id);
      if (like == null) {
        break missingId;
      }

      id = R.id.name;
      View name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      return new PhotoCardBinding((CardView) rootView, cardView, clear, image, like, name);
    }
    // Converts the failing id into its resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
