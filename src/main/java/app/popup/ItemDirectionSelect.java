/*
 * Click action for one snow direction button of a given item id. On invoke it resets the stored
 * button to the preview color and stores this button's index for the id. It then darkens this
 * button and sets every entry of snowValues to true.
 */
package app.popup;

import app.billing.AppPrefs;
import app.billing.AppState;

import java.util.Arrays;

import zenvedor.christmastree.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import valsaVio.customs.ImageButtonView;

final class ItemDirectionSelect extends Lambda implements Function0 {
    ItemDirectionSelect(ImageButtonView[] $views, AppPrefs prefs, int i, int i2) {
        super(0);
        this.$views = $views;
        this.$prefs = prefs;
        this.$id = i;
        this.$index = i2;
    }

    @Override
    public Object invoke() {
        perform();
        return Unit.INSTANCE;
    }

    /**
     * The previous index for this id is cleared before the new one is stored, as in
     * MyWallDirectionSelect.
     */
    public final void perform() {
        int length = this.$views.length;
        for(int i = 0; i < length; ++i) {
            // The stored index is read before setValue, so each pass recolors that same old
            // button. The stored value must lie between 0 and views.length - 1, or the array
            // access throws.
            this.$views[this.$prefs.getSnowDirPref().getValue(this.$id)].setColorRes(R.color.previewButtonsColor);
        }
        this.$prefs.getSnowDirPref().setValue(this.$index, this.$id);
        this.$views[this.$index].setColorRes(R.color.darkButtons);
        Arrays.fill(AppState.Companion.snowValues(), true);
    }

    final ImageButtonView[] $views;
    final AppPrefs $prefs;
    final int $id;
    final int $index;
}
