package zenvedor.christmastree.activities;

import app.billing.AppState;

import kotlin.Unit;

import java.util.Arrays;

import zenvedor.christmastree.R;

import valsaVio.customs.ImageButtonView;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class SnowDirectionIndexSelectAction extends Lambda implements Function0 {
    final ImageButtonView[] buttons;
    final Settings settings;
    final int index;
    final int newIndex;

    SnowDirectionIndexSelectAction(ImageButtonView[] buttons, Settings activity, int i, int id) {
        super(0);
        this.buttons = buttons;
        settings = activity;
        index = i;
        newIndex = id;
    }

    @Override
    public Object invoke() {
        selectDirectionIndex();
        return Unit.INSTANCE;
    }

    /**
     * index is the mode id and newIndex the chosen direction. The old highlight is cleared before
     * set, because reading afterwards would return the new direction.
     */
    public final void selectDirectionIndex() {
        buttons[settings.preferences.getSnowDirPref().getValue(index)].setIconColor(R.color.dialogsText);
        settings.preferences.getSnowDirPref().setValue(newIndex, index);
        buttons[newIndex].setIconColor(R.color.darkButtons);

        Arrays.fill(AppState.Companion.snowValues(), true);
    }
}
