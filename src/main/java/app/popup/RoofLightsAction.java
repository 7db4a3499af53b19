package app.popup;

import app.billing.AppPrefs;
import app.billing.AppState;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Runs after the roof button's click animation ends and turns the roof layer of the popup's
 * wallpaper (position) on or off.
 */
final class RoofLightsAction extends Lambda implements Function0 {
    RoofLightsAction(AppPrefs prefs, int i) {
        super(0);
        this.$prefs = prefs;
        this.$position = i;
    }

    @Override
    public Object invoke() {
        perform();
        return Unit.INSTANCE;
    }

    /**
     * The layer is switched before Arrays.fill is called on the roof lights view.
     */
    public final void perform() {
        this.$prefs.getRoofLayerPref().toggle(this.$position);
        Arrays.fill(AppState.Companion.roofLightsValues(), true);
    }

    final AppPrefs $prefs;
    final int $position;
}
