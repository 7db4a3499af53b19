/*
 * Binds an already inflated screen whose root is a ConstraintLayout, exposing a command button, a
 * card and two included sub-layouts. bind resolves the children in a fixed order and wraps each
 * included layout by passing its view to that layout's bind. It throws naming the first view it
 * cannot find.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import zenvedor.christmastree.R;

import valsaVio.customs.CardConstraintLayout;
import valsaVio.customs.SimpleTextButton;

public final class PreviewScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final SimpleTextButton commandsButton;

  @NonNull
  public final PreviewTBarBinding previewTBar;

  @NonNull
  public final CardConstraintLayout showPreviewCard;

  /**
   * Not a child lookup: this is the root view itself, so it always equals getRoot().
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final PreviewSettingsButtonsBinding showPreviewSettingsButtons;

  private PreviewScreenBinding(@NonNull ConstraintLayout root,
      @NonNull SimpleTextButton commandsButton, @NonNull PreviewTBarBinding previewTBar,
      @NonNull CardConstraintLayout showPreviewCard, @NonNull ConstraintLayout container,
      @NonNull PreviewSettingsButtonsBinding showPreviewSettingsButtons) {
    this.root = root;
    this.commandsButton = commandsButton;
    this.previewTBar = previewTBar;
    this.showPreviewCard = showPreviewCard;
    this.container = container;
    this.showPreviewSettingsButtons = showPreviewSettingsButtons;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static PreviewScreenBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // commandsButton is checked first, so it is the id named when several children are missing
      // at once.
      id = R.id.commandsButton;
      SimpleTextButton commandsButton = (SimpleTextButton) ViewBindings.findChildViewById(rootView, id);
      if (commandsButton == null) {
        break missingId;
      }

      id = R.id.previewTBar;
      View previewTBar = ViewBindings.findChildViewById(rootView, id);
      if (previewTBar == null) {
        break missingId;
      }
      // Only reached after the null check, so PreviewTBarBinding.bind never gets a null view.
      PreviewTBarBinding binding_previewTBar = PreviewTBarBinding.bind(previewTBar);

      id = R.id.showPreviewCard;
      CardConstraintLayout showPreviewCard = (CardConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (showPreviewCard == null) {
        break missingId;
      }

      // The root is cast only after three lookups, so a missing child among those is reported
      // before a wrong root type could surface as ClassCastException.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.showPreviewSettingsButtons;
      View showPreviewSettingsButtons = ViewBindings.findChildViewById(rootView, id);
      if (showPreviewSettingsButtons == null) {
        break missingId;
      }
      PreviewSettingsButtonsBinding binding_showPreviewSettingsButtons = PreviewSettingsButtonsBinding.bind(showPreviewSettingsButtons);

      // The root cast is repeated here and yields the same view as container.
      return new PreviewScreenBinding((ConstraintLayout) rootView, commandsButton,
          binding_previewTBar, showPreviewCard, container, binding_showPreviewSettingsButtons);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
