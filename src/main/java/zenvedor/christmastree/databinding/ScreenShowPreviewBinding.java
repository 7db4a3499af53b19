package zenvedor.christmastree.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import zenvedor.christmastree.R;

import app.binding.PreviewSettingsButtonsBinding;
import app.binding.PreviewTBarBinding;

import valsaVio.customs.CardConstraintLayout;

/**
 * Binds the screen_show_preview layout: the preview card, the pick-photo prompt, and the header
 * and buttons includes, each wrapped in its own binding. The fragment inflates the layout and
 * passes it to bind.
 */
public final class ScreenShowPreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final PreviewTBarBinding header;

  @NonNull
  public final AppCompatTextView pickPhotoPrompt;

  @NonNull
  public final PreviewSettingsButtonsBinding previewButtons;

  @NonNull
  public final CardConstraintLayout previewCard;

  private ScreenShowPreviewBinding(@NonNull ConstraintLayout root,
      @NonNull PreviewTBarBinding header, @NonNull AppCompatTextView pickPhotoPrompt,
      @NonNull PreviewSettingsButtonsBinding previewButtons,
      @NonNull CardConstraintLayout previewCard) {
    this.root = root;
    this.header = header;
    this.pickPhotoPrompt = pickPhotoPrompt;
    this.previewButtons = previewButtons;
    this.previewCard = previewCard;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ScreenShowPreviewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      PreviewTBarBinding binding_header = PreviewTBarBinding.bind(header);

      id = R.id.pickPhotoPrompt;
      AppCompatTextView pickPhotoPrompt = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (pickPhotoPrompt == null) {
        break missingId;
      }

      id = R.id.previewButtons;
      View previewButtons = ViewBindings.findChildViewById(rootView, id);
      if (previewButtons == null) {
        break missingId;
      }
      PreviewSettingsButtonsBinding binding_previewButtons = PreviewSettingsButtonsBinding.bind(previewButtons);

      id = R.id.previewCard;
      CardConstraintLayout previewCard = (CardConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (previewCard == null) {
        break missingId;
      }

      // The root is cast last. A root of another class throws ClassCastException.
      return new ScreenShowPreviewBinding((ConstraintLayout) rootView, binding_header,
          pickPhotoPrompt, binding_previewButtons, previewCard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
