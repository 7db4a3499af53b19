/*
 * Default mode counterpart of SnowDirectionIndexSelectAction, using the unindexed MyWall direction
 * preference. It moves the highlight to the clicked button, stores its index and flags every snow
 * entry as changed.
 */
package zenvedor.christmastree.activities;

import app.billing.AppState;

import kotlin.Unit;

import java.util.Arrays;

import zenvedor.christmastree.R;

import valsaVio.customs.ImageButtonView;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class SnowDirectionSelectAction extends Lambda implements Function0 {
    final ImageButtonView[] buttons;
    final Settings settings;
    final int index;

    SnowDirectionSelectAction(ImageButtonView[] buttons, Settings activity, int index) {
        super(0);
        this.buttons = buttons;
        settings = activity;
        this.index = index;
    }

    @Override
    public Object invoke() {
        selectDirection();
        return Unit.INSTANCE;
    }

    public final void selectDirection() {
        // The old value is read before setValue; afterwards the previously highlighted button
        // could no longer be found.
        buttons[settings.preferences.getSnowDirMyWallPref().getValue()].setIconColor(R.color.dialogsText);
        settings.preferences.getSnowDirMyWallPref().setValue(index);
        buttons[index].setIconColor(R.color.darkButtons);

        Arrays.fill(AppState.Companion.snowValues(), true);
    }
}
