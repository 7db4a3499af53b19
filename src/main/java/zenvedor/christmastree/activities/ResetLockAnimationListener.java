/*
 * Clears the shared lock flag when the rotation it is attached to ends, so the section toggles in
 * Settings accept the next click. The start and repeat callbacks do nothing.
 */
package zenvedor.christmastree.activities;

import android.view.animation.Animation;

import kotlin.jvm.internal.Ref.BooleanRef;

public final class ResetLockAnimationListener implements Animation.AnimationListener {
    final BooleanRef locked;

    ResetLockAnimationListener(final BooleanRef locked) {
        this.locked = locked;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Not needed for our purpose
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        locked.element = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Not needed for our purpose
    }
}
