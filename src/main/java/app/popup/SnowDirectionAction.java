package app.popup;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Snow-direction button action. Unlike the other four, it opens a SnowDirectionPopup rather than a
 * slider, for myId at anchor, and returns Unit.
 */
final class SnowDirectionAction extends Lambda<Unit> implements Function0<Unit> {
    final FragmentActivity activity;
    final int myId;
    final View anchor;

    SnowDirectionAction(FragmentActivity a, int id, View v) {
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
        new SnowDirectionPopup()
                .showPopup(
                        activity, myId, anchor
                );
    }
}
