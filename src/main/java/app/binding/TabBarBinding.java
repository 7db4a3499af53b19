package app.binding;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import zenvedor.christmastree.R;

/**
 * Holds the home, photos and favorites tabs of the pics screen's tab bar. redCircle is kept as a
 * plain View, so any view class under that id passes.
 */
public final class TabBarBinding implements ViewBinding {
  @NonNull
  private final RadioGroup root;

  @NonNull
  public final RadioButton favoritesTab;

  @NonNull
  public final RadioButton homeTab;

  @NonNull
  public final RadioButton photosTab;

  @NonNull
  public final View redCircle;

  private TabBarBinding(@NonNull RadioGroup root, @NonNull RadioButton favoritesTab,
      @NonNull RadioButton homeTab, @NonNull RadioButton photosTab, @NonNull View redCircle) {
    this.root = root;
    this.favoritesTab = favoritesTab;
    this.homeTab = homeTab;
    this.photosTab = photosTab;
    this.redCircle = redCircle;
  }

  @Override
  @NonNull
  public RadioGroup getRoot() {
    return root;
  }

  @NonNull
  public static TabBarBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.favoritesTab;
      RadioButton favoritesTab = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (favoritesTab == null) {
        break missingId;
      }

      id = R.id.homeTab;
      RadioButton homeTab = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (homeTab == null) {
        break missingId;
      }

      id = R.id.photosTab;
      RadioButton photosTab = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (photosTab == null) {
        break missingId;
      }

      id = R.id.redCircle;
      View redCircle = ViewBindings.findChildViewById(rootView, id);
      if (redCircle == null) {
        break missingId;
      }

      // The root is cast last. A root of another class throws ClassCastException.
      return new TabBarBinding((RadioGroup) rootView, favoritesTab, homeTab, photosTab, redCircle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
