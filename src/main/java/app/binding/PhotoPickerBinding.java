/*
 * Binds a picker layout whose RelativeLayout root holds three custom views and two included
 * sub-layouts. bind looks up each id in order. For the two includes it finds the sub-root and
 * passes it to that layout's own binding class, so the result nests a PickerBottomBinding and a
 * PickerTopBinding. A missing id in this layout throws, naming that id.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import zenvedor.christmastree.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import valsaVio.customs.CircularBar;
import valsaVio.customs.SpaceBarPickerPhotoBackground;
import valsaVio.simpleimagepick.PhotoCanvas;

public final class PhotoPickerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SpaceBarPickerPhotoBackground dialogPickerBackground;

  /**
   * Filled from R.id.iPickerCircularBar, so the field name and the id differ.
   */
  @NonNull
  public final CircularBar pickerCircularBar;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final PhotoCanvas pickedPhoto;

  @NonNull
  public final PickerBottomBinding pickerBottom;

  @NonNull
  public final PickerTopBinding pickerTop;

  private PhotoPickerBinding(@NonNull RelativeLayout rootView,
      @NonNull SpaceBarPickerPhotoBackground dialogPickerBackground,
      @NonNull CircularBar pickerCircularBar, @NonNull RelativeLayout container,
      @NonNull PhotoCanvas pickedPhoto, @NonNull PickerBottomBinding pickerBottom,
      @NonNull PickerTopBinding pickerTop) {
    this.rootView = rootView;
    this.dialogPickerBackground = dialogPickerBackground;
    this.pickerCircularBar = pickerCircularBar;
    this.container = container;
    this.pickedPhoto = pickedPhoto;
    this.pickerBottom = pickerBottom;
    this.pickerTop = pickerTop;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoPickerBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.dialogPickerBackground;
      SpaceBarPickerPhotoBackground dialogPickerBackground = ViewBindings.findChildViewById(rootView, id);
      if (dialogPickerBackground == null) {
        break missingId;
      }

      id = R.id.iPickerCircularBar;
      CircularBar pickerCircularBar = ViewBindings.findChildViewById(rootView, id);
      if (pickerCircularBar == null) {
        break missingId;
      }

      // The root is used directly as container and is cast only after two lookups succeed; a root
      // of another type fails here with ClassCastException.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.pickedPhoto;
      PhotoCanvas pickedPhoto = ViewBindings.findChildViewById(rootView, id);
      if (pickedPhoto == null) {
        break missingId;
      }

      id = R.id.pickerBottom;
      View pickerBottom = ViewBindings.findChildViewById(rootView, id);
      if (pickerBottom == null) {
        break missingId;
      }
      // Hands binding of the included bottom layout's own children to its binding class. Any
      // exception thrown there propagates out of this bind, and the top include is then never
      // checked.
      PickerBottomBinding binding_pickerBottom = PickerBottomBinding.bind(pickerBottom);

      id = R.id.pickerTop;
      View pickerTop = ViewBindings.findChildViewById(rootView, id);
      if (pickerTop == null) {
        break missingId;
      }
      PickerTopBinding binding_pickerTop = PickerTopBinding.bind(pickerTop);

      return new PhotoPickerBinding((RelativeLayout) rootView, dialogPickerBackground,
          pickerCircularBar, container, pickedPhoto, binding_pickerBottom, binding_pickerTop);
    }
    // Only ids from this layout reach this message; failures inside the nested bind calls leave
    // through their own exceptions, since nothing here catches them.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
