/*
 * Builds the screen_main layout and exposes its eight required child views and the root
 * ConstraintLayout as typed final fields. inflate creates the tree and passes it to bind. bind
 * checks each required id in order and throws, naming the first one absent. The root is exposed
 * twice, once through getRoot and once as content.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import zenvedor.christmastree.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import valsaVio.customs.ImageButtonView;
import valsaVio.customs.VectorWithShadow;

public final class MainScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout adContainer;

  @NonNull
  public final AppCompatTextView adDiciture;

  @NonNull
  public final ImageButtonView adFreeMain;

  @NonNull
  public final ScrollView adSpaceLimit;

  /**
   * Same object as rootView; no separate lookup is made for it.
   */
  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final ImageButtonView button;

  @NonNull
  public final ImageButtonView infoMain;

  @NonNull
  public final LinearLayout toolbar;

  @NonNull
  public final VectorWithShadow vectorWithShadow;

  private MainScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout adContainer, @NonNull AppCompatTextView adDiciture,
      @NonNull ImageButtonView adFreeMain, @NonNull ScrollView adSpaceLimit,
      @NonNull ConstraintLayout content, @NonNull ImageButtonView button,
      @NonNull ImageButtonView infoMain, @NonNull LinearLayout toolbar,
      @NonNull VectorWithShadow vectorWithShadow) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.adDiciture = adDiciture;
    this.adFreeMain = adFreeMain;
    this.adSpaceLimit = adSpaceLimit;
    this.content = content;
    this.button = button;
    this.infoMain = infoMain;
    this.toolbar = toolbar;
    this.vectorWithShadow = vectorWithShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Callers pass parent and the attach flag explicitly; passing a null parent with false yields a
   * detached root.
   */
  @NonNull
  public static MainScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the parent only supplies layout params and the inflated root
    // itself is returned; attachment, when asked for, happens on the next lines.
    View root = inflater.inflate(R.layout.screen_main, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainScreenBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      // The order of these checks decides which id appears in the exception when several are
      // missing; adContainer is tested first and vectorWithShadow last.
      id = R.id.adContainer;
      LinearLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.adDiciture;
      AppCompatTextView adDiciture = ViewBindings.findChildViewById(rootView, id);
      if (adDiciture == null) {
        break missingId;
      }

      id = R.id.adFreeMain;
      ImageButtonView adFreeMain = ViewBindings.findChildViewById(rootView, id);
      if (adFreeMain == null) {
        break missingId;
      }

      id = R.id.adSpaceLimit;
      ScrollView adSpaceLimit = ViewBindings.findChildViewById(rootView, id);
      if (adSpaceLimit == null) {
        break missingId;
      }

      // Content is the root itself, cast after four lookups, so a root that is not a
      // ConstraintLayout fails with ClassCastException only once adContainer through adSpaceLimit
      // have been found.
      ConstraintLayout content = (ConstraintLayout) rootView;

      id = R.id.button;
      ImageButtonView button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.infoMain;
      ImageButtonView infoMain = ViewBindings.findChildViewById(rootView, id);
      if (infoMain == null) {
        break missingId;
      }

      id = R.id.toolbar;
      LinearLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.vectorWithShadow;
      VectorWithShadow vectorWithShadow = ViewBindings.findChildViewById(rootView, id);
      if (vectorWithShadow == null) {
        break missingId;
      }

      return new MainScreenBinding((ConstraintLayout) rootView, adContainer, adDiciture,
          adFreeMain, adSpaceLimit, content, button, infoMain, toolbar, vectorWithShadow);
    }
    // id still holds the last value assigned, which is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
