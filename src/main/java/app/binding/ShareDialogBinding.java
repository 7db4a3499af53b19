/*
 * Inflates the dialog_share layout and exposes two plain View fields, an ImageButtonView, two text
 * views and a LinearLayout under a ConstraintLayout root. inflate passes the tree to bind, which
 * checks six ids in a fixed order and throws, naming the first one absent. A returned binding has
 * every field set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import zenvedor.christmastree.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import valsaVio.customs.ImageButtonView;

public final class ShareDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View bottomDivider;

  @NonNull
  public final View divider;

  /**
   * Holds the view with id exit; the constructor parameter named exit is stored here, so the field
   * name and the id differ.
   */
  @NonNull
  public final ImageButtonView closeButton;

  @NonNull
  public final AppCompatTextView mediaPrompt;

  @NonNull
  public final LinearLayout sharingMedia;

  @NonNull
  public final AppCompatTextView title;

  private ShareDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bottomDivider, @NonNull View divider, @NonNull ImageButtonView exit,
      @NonNull AppCompatTextView mediaPrompt, @NonNull LinearLayout sharingMedia,
      @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.bottomDivider = bottomDivider;
    this.divider = divider;
    this.closeButton = exit;
    this.mediaPrompt = mediaPrompt;
    this.sharingMedia = sharingMedia;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShareDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root has no container to build layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShareDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false, so the inflated root itself is returned; the addView below attaches it only
    // when asked, and then needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShareDialogBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      // Underscore ids such as bottom_divider and media_prompt map to camelCase fields. Lookups
      // run bottom_divider, divider, exit, media_prompt, sharingMedia, title.
      id = R.id.bottom_divider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.exit;
      ImageButtonView exit = ViewBindings.findChildViewById(rootView, id);
      if (exit == null) {
        break missingId;
      }

      id = R.id.media_prompt;
      AppCompatTextView mediaPrompt = ViewBindings.findChildViewById(rootView, id);
      if (mediaPrompt == null) {
        break missingId;
      }

      id = R.id.sharingMedia;
      LinearLayout sharingMedia = ViewBindings.findChildViewById(rootView, id);
      if (sharingMedia == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The ConstraintLayout cast is made only after all six lookups succeed.
      return new ShareDialogBinding((ConstraintLayout) rootView, bottomDivider, divider, exit,
          mediaPrompt, sharingMedia, title);
    }
    // id holds the value of the failing lookup, so the message names that view's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
