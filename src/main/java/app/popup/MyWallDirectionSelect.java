/*
 * Click action for one snow direction button when SnowDirectionPopup is opened with id 0. It
 * resets the previously stored button to the preview color, stores its own index in the single
 * my-wall preference, darkens its own button and sets every snowValues entry to true.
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

final class MyWallDirectionSelect extends Lambda implements Function0 {
    MyWallDirectionSelect(ImageButtonView[] $views, AppPrefs prefs, int i) {
        super(0);
        this.$views = $views;
        this.$prefs = prefs;
        this.$index = i;
    }

    @Override
    public Object invoke() {
        perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
        // getValue is read before setValue so that the old button can be reset. It must return a
        // value from 0 to views.length - 1, or the access throws.
        this.$views[this.$prefs.getSnowDirMyWallPref().getValue()].setColorRes(R.color.previewButtonsColor);
        this.$prefs.getSnowDirMyWallPref().setValue(this.$index);
        this.$views[this.$index].setColorRes(R.color.darkButtons);
        Arrays.fill(AppState.Companion.snowValues(), true);
    }

    final ImageButtonView[] $views;
    final AppPrefs $prefs;
    final int $index;
}
