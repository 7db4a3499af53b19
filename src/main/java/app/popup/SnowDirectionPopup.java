/*
 * Shows a row of five snow direction buttons over an anchor view, for item id 0 or another id.
 * showPopup pushes the window onto AppState's shared popup list, shows it shifted up over the
 * anchor and darkens the button whose index is stored in prefs. After its click animation, each
 * button stores a new direction through MyWallDirectionSelect when id is 0, or through
 * ItemDirectionSelect otherwise. A touch outside the window and the exit button both dismiss the
 * last window in the list and pop it.
 */
package app.popup;

import app.binding.SnowDirectionDialogBinding;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import app.billing.AppPrefs;
import app.billing.AppState;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.collections.CollectionsKt;

import zenvedor.christmastree.R;

import kotlin.jvm.functions.Function0;

import valsaVio.customs.ImageButtonView;

/**
 * Creates and shows the snow direction popup.
 */
public final class SnowDirectionPopup {
    /**
     * Shared by all five buttons. While it is true, onStart on any other button skips its
     * animation, until onEnd has run the action and cleared the flag.
     */
    private boolean animating;

    // Closes the popup when the user touches outside of it.
    private static final boolean dismissOnOutsideTouch(PopupWindow window, View v, MotionEvent event) {
        // Returning true consumes the ACTION_OUTSIDE event; any other event returns false, so the
        // window handles it as usual.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            window.dismiss();
            CollectionsKt.removeLastOrNull(AppState.Companion.getPopupWindows());
            return true;
        }
        return false;
    }

    /**
     * onStart sets the shared flag and plays the animation only if the flag is false. onEnd
     * invokes the action and then clears the flag.
     */
    private void bindButton(ImageButtonView button, Function0 action) {
        button.setAnimationListener(new ImageButtonView.AnimationListener() {

            @Override
            public void onStart() {
                if (!SnowDirectionPopup.this.animating) {
                    SnowDirectionPopup.this.animating = true;
                    button.playClickAnimation();
                }
            }

            @Override
            public void onEnd() {
                action.invoke();
                SnowDirectionPopup.this.animating = false;
            }
        });
    }

    /**
     * Skips everything when the activity is finishing or destroyed, or when the anchor has no
     * width yet, because the popup's width and offset are derived from the anchor's width.
     */
    public final void showPopup(Activity a, int id, View anchor) {
        if (!a.isFinishing() && !a.isDestroyed()) {
            if (anchor.getWidth() > 0) {
                AppPrefs prefs = AppPrefs.Companion.getPrefs(a.getApplicationContext());
                final SnowDirectionDialogBinding binding = SnowDirectionDialogBinding.inflate(a.getLayoutInflater());
                System.out.println("MSGG: Item Id DialogSnowDirection: " + id);
                // Example: an anchor 1000 px wide gives a width of (int)963.0 = 963 and an offset
                // of (int)(37 * 0.5) = (int)18.5 = 18, so the popup sits 18 px in from the
                // anchor's left edge.
                int width = (int)(0.963f * anchor.getWidth());
                int offset = (int)((anchor.getWidth() - width) * 0.5f);

                AppState.AppStateCompanion companion = AppState.Companion;
                // The window is created 75dp tall, and update below resizes it to 111dp.
                companion.getPopupWindows().add(new PopupWindow(binding.getRoot(), width, dpToPx(75.0f), false));
                PopupWindow pw = (PopupWindow) CollectionsKt.lastOrNull(companion.getPopupWindows());
                if (pw != null) {
                    pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    pw.setAnimationStyle(R.style.popup_window_animation);
                    pw.setTouchable(true);
                    pw.setOutsideTouchable(true);
                    pw.update(0, 0, width, dpToPx(111.0f));
                    try {
                        // The y offset of -117dp moves the popup up from the anchor's bottom edge:
                        // at density 2.0 it is -234 px.
                        pw.showAsDropDown(anchor, offset, dpToPx(-117.0f));
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        if (pw.isShowing()) {
                            pw.dismiss();
                        }
                        CollectionsKt.removeLastOrNull(AppState.Companion.getPopupWindows());
                    }
                    // The interceptor receives ACTION_OUTSIDE events because
                    // setOutsideTouchable(true) was set above.
                    pw.setTouchInterceptor((v, e) -> dismissOnOutsideTouch(pw, v, e));
                }

                binding.exit.setAnimationListener(new SnowDirectionListener(binding));
                // This order fixes what a stored index means: 0 is leftDirection, 1
                // softLeftDirection, 2 centerDirection, 3 softRightDirection and 4 rightDirection.
                ImageButtonView[] views = new ImageButtonView[] {
                        binding.leftDirection,
                        binding.softLeftDirection,
                        binding.centerDirection,
                        binding.softRightDirection,
                        binding.rightDirection
                };

                // id 0 reads the single getSnowDirMyWallPref value, and other ids read
                // getSnowDirPref for that id. The stored value must be between 0 and 4, or
                // indexing views throws.
                if (id == 0) {
                    for(int i = 0; i < 5; ++i) {
                        if (i == prefs.getSnowDirMyWallPref().getValue()) {
                            views[i].setColorRes(R.color.darkButtons);
                        } else {
                            views[i].setColorRes(R.color.previewButtonsColor);
                        }
                    }

                    views[prefs.getSnowDirMyWallPref().getValue()].setColorRes(R.color.darkButtons);
                    for(int i = 0; i < 5; ++i) {
                        ImageButtonView view = views[i];
                        // Each action captures its own index i at construction, along with the
                        // shared views array used for recoloring.
                        this.bindButton(view, new MyWallDirectionSelect(views, prefs, i));
                    }
                } else {
                    for(int i = 0; i < 5; ++i) {
                        if (i == prefs.getSnowDirPref().getValue(id)) {
                            views[i].setColorRes(R.color.darkButtons);
                        } else {
                            views[i].setColorRes(R.color.previewButtonsColor);
                        }
                    }

                    views[prefs.getSnowDirPref().getValue(id)].setColorRes(R.color.darkButtons);
                    for(int i = 0; i < 5; ++i) {
                        ImageButtonView view = views[i];
                        this.bindButton(view, new ItemDirectionSelect(views, prefs, id, i));
                    }
                }
            }
        }
    }

    /**
     * The cast truncates toward zero: -117dp at density 1.5 is -175.5, which becomes -175.
     */
    private int dpToPx(float dp) {
        return (int)(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
