/*
 * Binds the screen_settings layout: a reset button, a small toolbar, a bar layout and three
 * included option sub-layouts. inflate creates the tree from that layout and hands its root to
 * bind. bind checks each child in a fixed order, wraps the included layouts with their own
 * bindings, and throws naming the first view that is absent. The root is kept as a plain View, so
 * no cast of it can fail.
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
import valsaVio.customs.SmallToolbarView;

public final class SettingsScreenBinding implements ViewBinding {
  @NonNull
  private final View root;

  @NonNull
  public final LightsOptionsBinding lightsOptionsLayout;

  @NonNull
  public final ImageButtonView resetSettings;

  /**
   * Same object as the root: bind passes rootView for both, so container and getRoot() never
   * differ.
   */
  @NonNull
  public final View container;

  @NonNull
  public final SmallToolbarView settingsToolbar;

  @NonNull
  public final SnowOptionsBinding snowOptionsLayout;

  @NonNull
  public final SoundOptionsBinding soundOptionsLayout;

  @NonNull
  public final RelativeLayout tBar;

  private SettingsScreenBinding(@NonNull View root, @NonNull LightsOptionsBinding lightsOptionsLayout,
      @NonNull ImageButtonView resetSettings, @NonNull View container,
      @NonNull SmallToolbarView settingsToolbar, @NonNull SnowOptionsBinding snowOptionsLayout,
      @NonNull SoundOptionsBinding soundOptionsLayout, @NonNull RelativeLayout tBar) {
    this.root = root;
    this.lightsOptionsLayout = lightsOptionsLayout;
    this.resetSettings = resetSettings;
    this.container = container;
    this.settingsToolbar = settingsToolbar;
    this.snowOptionsLayout = snowOptionsLayout;
    this.soundOptionsLayout = soundOptionsLayout;
    this.tBar = tBar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static SettingsScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only lends layout params. Adding the root to it is done
    // by hand, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.screen_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsScreenBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // lightsOptionsLayout is checked first, so it is the one named when several children are
      // missing.
      id = R.id.lightsOptionsLayout;
      View lightsOptionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (lightsOptionsLayout == null) {
        break missingId;
      }
      // The nested bind runs only after the null check, so it never receives null.
      LightsOptionsBinding binding_lightsOptionsLayout = LightsOptionsBinding.bind(lightsOptionsLayout);

      id = R.id.resetSettings;
      ImageButtonView resetSettings = (ImageButtonView) ViewBindings.findChildViewById(rootView, id);
      if (resetSettings == null) {
        break missingId;
      }

      id = R.id.settingsToolbar;
      SmallToolbarView settingsToolbar = (SmallToolbarView) ViewBindings.findChildViewById(rootView, id);
      if (settingsToolbar == null) {
        break missingId;
      }

      id = R.id.snowOptionsLayout;
      View snowOptionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (snowOptionsLayout == null) {
        break missingId;
      }
      SnowOptionsBinding binding_snowOptionsLayout = SnowOptionsBinding.bind(snowOptionsLayout);

      id = R.id.soundOptionsLayout;
      View soundOptionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (soundOptionsLayout == null) {
        break missingId;
      }
      SoundOptionsBinding binding_soundOptionsLayout = SoundOptionsBinding.bind(soundOptionsLayout);

      id = R.id.tBar;
      RelativeLayout tBar = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (tBar == null) {
        break missingId;
      }

      return new SettingsScreenBinding(rootView, binding_lightsOptionsLayout, resetSettings,
          rootView, settingsToolbar, binding_snowOptionsLayout, binding_soundOptionsLayout, tBar);
    }
    // Reached only by a break, with id still holding the view whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
