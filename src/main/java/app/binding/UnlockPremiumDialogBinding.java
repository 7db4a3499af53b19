/*
 * Binds the dialog_unlock_premium layout, whose RelativeLayout root holds nine required child
 * views of several types. inflate creates the tree from that layout and hands the root to bind.
 * bind looks up the nine children in a fixed order and either returns a binding holding all of
 * them or throws naming the first one it could not find. Every field is final and set once by the
 * private constructor, which bind calls only after all lookups succeed, so a binding never holds a
 * partial set of views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import zenvedor.christmastree.R;

import valsaVio.customs.CircularBar;
import valsaVio.customs.GenericView;
import valsaVio.customs.ImageButtonView;

public final class UnlockPremiumDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final CircularBar circularBarUnlock;

  @NonNull
  public final AppCompatTextView dialogPremiumText;

  /**
   * Typed as plain View, so any kind of view under this id is accepted without a cast.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageButtonView exit;

  @NonNull
  public final GenericView goPro;

  @NonNull
  public final GenericView shareApp;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final LinearLayout unlockLayout;

  @NonNull
  public final GenericView watchAd;

  private UnlockPremiumDialogBinding(@NonNull RelativeLayout root,
      @NonNull CircularBar circularBarUnlock, @NonNull AppCompatTextView dialogPremiumText,
      @NonNull View divider, @NonNull ImageButtonView exit, @NonNull GenericView goPro,
      @NonNull GenericView shareApp, @NonNull AppCompatTextView title,
      @NonNull LinearLayout unlockLayout, @NonNull GenericView watchAd) {
    this.root = root;
    this.circularBarUnlock = circularBarUnlock;
    this.dialogPremiumText = dialogPremiumText;
    this.divider = divider;
    this.exit = exit;
    this.goPro = goPro;
    this.shareApp = shareApp;
    this.title = title;
    this.unlockLayout = unlockLayout;
    this.watchAd = watchAd;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static UnlockPremiumDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UnlockPremiumDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params. Attaching is done by hand below, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_unlock_premium, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnlockPremiumDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // Lookup order decides the reported id. For example, with both divider and watchAd absent,
      // divider is named since it is checked third and watchAd last.
      id = R.id.circularBarUnlock;
      CircularBar circularBarUnlock = (CircularBar) ViewBindings.findChildViewById(rootView, id);
      if (circularBarUnlock == null) {
        break missingId;
      }

      id = R.id.dialogPremiumText;
      AppCompatTextView dialogPremiumText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (dialogPremiumText == null) {
        break missingId;
      }

      id = R.id.divider;
      // No cast here, matching the plain View field, so this lookup fails only when the id is
      // absent.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.exit;
      ImageButtonView exit = (ImageButtonView) ViewBindings.findChildViewById(rootView, id);
      if (exit == null) {
        break missingId;
      }

      id = R.id.goPro;
      GenericView goPro = (GenericView) ViewBindings.findChildViewById(rootView, id);
      if (goPro == null) {
        break missingId;
      }

      id = R.id.shareApp;
      GenericView shareApp = (GenericView) ViewBindings.findChildViewById(rootView, id);
      if (shareApp == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.unlockLayout;
      LinearLayout unlockLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (unlockLayout == null) {
        break missingId;
      }

      id = R.id.watchAd;
      GenericView watchAd = (GenericView) ViewBindings.findChildViewById(rootView, id);
      if (watchAd == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's top view is not a RelativeLayout.
      return new UnlockPremiumDialogBinding((RelativeLayout) rootView, circularBarUnlock,
          dialogPremiumText, divider, exit, goPro, shareApp, title, unlockLayout, watchAd);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
