/*
 * Click action for one snow direction button in a non-default mode. It moves the highlight from
 * the stored direction to the clicked one and stores the clicked index in the preference keyed by
 * mode id. It also marks every snow entry in AppState as changed.
 */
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
    /**
     * Mode id that keys the per-mode snow direction preference.
     */
    final int modeId;
    /**
     * Index of the clicked button, stored as the new direction; it must lie within 0 to 4 to index
     * buttons.
     */
    final int direction;

    SnowDirectionIndexSelectAction(ImageButtonView[] buttons, Settings activity, int modeId, int direction) {
        super(0);
        this.buttons = buttons;
        settings = activity;
        this.modeId = modeId;
        this.direction = direction;
    }

    @Override
    public Object invoke() {
        selectDirectionIndex();
        return Unit.INSTANCE;
    }

    /**
     * The old highlight is cleared before
     * set, because reading afterwards would return the new direction.
     */
    public final void selectDirectionIndex() {
        buttons[settings.preferences.getSnowDirPref().getValue(modeId)].setIconColor(R.color.dialogsText);
        settings.preferences.getSnowDirPref().setValue(direction, modeId);
        buttons[direction].setIconColor(R.color.darkButtons);

        // The flags are set even when the already selected direction is clicked again.
        Arrays.fill(AppState.Companion.snowValues(), true);
    }
}
