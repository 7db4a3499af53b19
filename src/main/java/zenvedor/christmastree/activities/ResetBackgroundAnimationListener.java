package zenvedor.christmastree.activities;

import android.graphics.Color;
import android.view.animation.Animation;

import androidx.viewbinding.ViewBinding;

import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * Ends a closing arrow animation. It unlocks section toggles and clears the rounded background of
 * the section that SectionToggleAction put in current.
 */
public final class ResetBackgroundAnimationListener implements Animation.AnimationListener {
    /**
     * Whether the animations are currently locked
     */
    final BooleanRef locked;
    /**
     * Section whose background is cleared when the closing animation ends
     */
    final ObjectRef current;

    ResetBackgroundAnimationListener(final BooleanRef locked, final ObjectRef current) {
        this.locked = locked;
        this.current = current;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Not needed for our purpose
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        locked.element = false;
        ((ViewBinding) current.element).getRoot().setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Not needed for our purpose
    }
}
