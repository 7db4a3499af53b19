package zenvedor.christmastree.activities;

import app.billing.AppState;

import j9.Unit;

import java.util.Arrays;

import zenvedor.christmastree.R;

import valsaVio.customs.ImageButtonView;

import v9.Function0;

import w9.Lambda;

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
        buttons[settings.preferences.getSnowDirectionPref().get(index)].setIconColor(R.color.dialogsText);
        settings.preferences.getSnowDirectionPref().set(newIndex, index);
        buttons[newIndex].setIconColor(R.color.darkButtons);

        Arrays.fill(AppState.Companion.snowValues(), true);
    }
}
