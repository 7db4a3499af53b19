package app.popup;

import app.billing.AppPrefs;
import app.billing.AppState;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Runs after the window button's click animation ends and turns the windows layer of the popup's
 * wallpaper (position) on or off.
 */
final class WindowLightsAction extends Lambda implements Function0 {
    WindowLightsAction(AppPrefs prefs, int i) {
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
     * The layer is switched before Arrays.fill is called on the windows lights view.
     */
    public final void perform() {
        this.$prefs.getWindowsLayerPref().toggle(this.$position);
        Arrays.fill(AppState.Companion.windowLightsValues(), true);
    }

    final AppPrefs $prefs;
    final int $position;
}
