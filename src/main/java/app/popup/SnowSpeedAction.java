/*
 * Zero-argument Kotlin function for the snow-speed button. Invoking it runs invokeBody, which
 * shows a new SpaceBarPopup titled R.string.snowSpeed for the activity, id and anchor given to the
 * constructor. invoke then returns Unit.
 */
package app.popup;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import zenvedor.christmastree.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SnowSpeedAction extends Lambda<Unit> implements Function0<Unit> {
    final FragmentActivity activity;
    final int myId;
    final View anchor;

    SnowSpeedAction(FragmentActivity a, int id, View v) {
        super(0);
        this.activity = a;
        this.myId = id;
        this.anchor = v;
    }

    @Override
    public Unit invoke() {
        invokeBody();
        return Unit.INSTANCE;
    }

    public final void invokeBody() {
        new SpaceBarPopup()
                .showPopup(
                        activity,
                        R.string.snowSpeed, myId, anchor
                );
    }
}
