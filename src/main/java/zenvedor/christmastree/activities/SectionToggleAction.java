/*
 * Opens and closes one collapsible section of the settings screen. Opening a section closes any
 * other open section, and clicking an open section closes it. Every toggle built in Settings
 * shares one lock flag, one current-binding holder and the two arrow rotations. The lock is set
 * here and cleared by the rotation listeners when an animation ends, so clicks during an animation
 * are ignored. While a section is open its title alone has the active color; after it closes,
 * every title has the active color again.
 */
package zenvedor.christmastree.activities;

import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.viewbinding.ViewBinding;

import kotlin.Unit;

import zenvedor.christmastree.R;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.ObjectRef;

final class SectionToggleAction extends Lambda implements Function0 {
    /**
     * Shared with every other section toggle; true while an arrow rotation is running.
     */
    final BooleanRef locked;
    /**
     * Position of this section in texts, layouts, bindings and icons.
     */
    final int index;

    /**
     * Shared holder for the binding whose rounded background the reverse rotation's listener
     * clears when it ends.
     */
    final ObjectRef current;
    final AppCompatTextView[] texts;
    final LinearLayout[] layouts;
    final ViewBinding[] bindings;
    final AppCompatImageView[] icons;
    /**
     * Turns an arrow from 90 to 0 degrees; its listener unlocks and also clears the background of
     * current.
     */
    final RotateAnimation reverseAnimation;
    /**
     * Turns an arrow from 0 to 90 degrees; its listener only unlocks.
     */
    final RotateAnimation forwardAnimation;

    final int activeColor;
    final int passiveColor;

    SectionToggleAction(
            BooleanRef locked,
            AppCompatTextView[] texts,
            int index,
            LinearLayout[] layouts,
            ObjectRef current,
            ViewBinding[] bindings,
            AppCompatImageView[] icons,
            RotateAnimation reverseAnimation,
            int activeColor,
            int passiveColor,
            RotateAnimation forwardAnimation
    ) {
        super(0);
        this.locked = locked;
        this.texts = texts;
        this.index = index;
        this.layouts = layouts;
        this.current = current;
        this.bindings = bindings;
        this.icons = icons;
        this.reverseAnimation = reverseAnimation;
        this.activeColor = activeColor;
        this.passiveColor = passiveColor;
        this.forwardAnimation = forwardAnimation;
    }

    @Override
    public Object invoke() {
        // The click is ignored while the lock is set; only an animation listener clears it.
        if (!locked.element) {
            locked.element = true;

            //region Hide other open sections
            for (int k = 0; k < texts.length; k++) {
                // The loop bound is texts.length, which is 2 in default mode, so the lights
                // section at index 2 is never examined there.
                if (k != index && layouts[k].getVisibility() == View.VISIBLE) {
                    layouts[k].setVisibility(View.GONE);

                    // The closed section is recorded so that its rounded background is removed
                    // once its arrow has turned back.
                    current.element = bindings[k];

                    icons[k].startAnimation(reverseAnimation);
                }
            }
            //endregion

            switch (layouts[index].getVisibility()) {
                // Opening: the clicked title gets the active color and all others the passive one,
                // which marks the single open section.
                case View.GONE:
                    for (int k = 0; k < texts.length; k++) {
                        if (k != index) {
                            texts[k].setTextColor(passiveColor);
                        } else {
                            texts[k].setTextColor(activeColor);
                        }
                    }

                    layouts[index].setVisibility(View.VISIBLE); // Open this section
                    bindings[index].getRoot().setBackgroundResource(R.drawable.round_corners_scrollbar); // Rounded background while the section is open

                    icons[index].startAnimation(forwardAnimation); // Turn arrow of this section
                    break;
                // Closing: the other titles return to the active color, so with no section open
                // every title looks the same.
                case View.VISIBLE:
                    for (int k = 0; k < texts.length; k++) {
                        if (k != index) {
                            texts[k].setTextColor(activeColor);
                        }
                    }

                    layouts[index].setVisibility(View.GONE); // Close this section

                    // The background is not cleared here; the reverse rotation's listener clears
                    // it when the rotation ends.
                    current.element = bindings[index];

                    icons[index].startAnimation(reverseAnimation); // Turn arrow of this section back
                    break;
            }
        }
        return Unit.INSTANCE;
    }
}
