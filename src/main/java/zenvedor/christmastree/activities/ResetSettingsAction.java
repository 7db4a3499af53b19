/*
 * Restores the current mode's settings to their defaults when the reset button is clicked. In
 * non-default modes this covers the snow values and the light layers; default mode has only the
 * unindexed snow values. resetSettings first snapshots every value, then resets the preferences,
 * then fills the shared AppState change arrays with the result of comparing the snapshot to the
 * defaults. That overwrites any earlier flags in those arrays. It finishes by refreshing the snow
 * bars and recoloring the five direction buttons so the highlight matches the reset direction.
 */
package zenvedor.christmastree.activities;

import app.billing.AppState;

import kotlin.Unit;

import java.util.Arrays;

import zenvedor.christmastree.R;

import valsaVio.customs.ImageButtonView;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class ResetSettingsAction extends Lambda implements Function0 {
    /**
     * True when the selected mode id is 0; then only the MyWall preferences are reset and index is
     * not used for lookups.
     */
    final boolean isDefaultMode;
    final Settings settings;
    /**
     * Mode id that keys the per-mode preference getters and resetters.
     */
    final int index;

    ResetSettingsAction(boolean defaultMode, Settings activity, int selectedID) {
        super(0);
        isDefaultMode = defaultMode;
        settings = activity;
        index = selectedID;
    }

    /**
     * Function0 entry point called by the click handler; it runs the reset and returns Unit as
     * Kotlin lambdas require.
     */
    @Override
    public Object invoke() {
        resetSettings();
        return Unit.INSTANCE;
    }

    public final void resetSettings() {
        // These hold the light layer values from before the reset, so they can be compared with
        // the defaults afterwards.
        boolean changedRoof;
        boolean changedTree;
        boolean changedWindows;

        if (!isDefaultMode) {
            changedRoof = settings.preferences.getRoofLayerPref().getValue(index);
            changedTree = settings.preferences.getTreeLayerPref().getValue(index);
            changedWindows = settings.preferences.getWindowsLayerPref().getValue(index);

            // The snapshot must be taken before the resetToDefault calls, because those overwrite
            // the values that isNotSnowDefault compares against.
            final float oldSize = settings.preferences.getSnowSizePref().getValue(index);
            final int oldDirection = settings.preferences.getSnowDirPref().getValue(index);
            final float oldVelocity = settings.preferences.getSnowVelocityPref().getValue(index);
            final float oldOpacity = settings.preferences.getSnowOpacityPref().getValue(index);
            final float oldIntensity = settings.preferences.getSnowIntensityPref().getValue(index);

            settings.preferences.getWindowsLayerPref().resetToDefault(index);
            settings.preferences.getRoofLayerPref().resetToDefault(index);
            settings.preferences.getTreeLayerPref().resetToDefault(index);

            settings.preferences.getSnowSizePref().resetToDefault(index);
            settings.preferences.getSnowDirPref().resetToDefault(index);
            settings.preferences.getSnowVelocityPref().resetToDefault(index);
            settings.preferences.getSnowOpacityPref().resetToDefault(index);
            settings.preferences.getSnowIntensityPref().resetToDefault(index);

            // Every snow entry gets the same flag. For example, if only the old size differs from
            // its default and the other four match, the flag is true. If all five already matched,
            // it is false.
            Arrays.fill(
                    AppState.Companion.snowValues(),
                    isNotSnowDefault(
                            oldSize,
                            settings,
                            index,
                            oldDirection,
                            oldVelocity,
                            oldOpacity,
                            oldIntensity
                    )
            );
            // Boolean != acts as exclusive or: true only when the tree layer flipped.
            Arrays.fill(
                    AppState.Companion.treeLightsValues(),
                    changedTree != settings.preferences.getTreeLayerPref().getValue(index)
            );
            // Same exclusive-or check for the roof layer: an old value of true and a default of
            // false gives true.
            Arrays.fill(
                    AppState.Companion.roofLightsValues(),
                    changedRoof != settings.preferences.getRoofLayerPref().getValue(index)
            );
            Arrays.fill(
                    AppState.Companion.windowLightsValues(),
                    changedWindows != settings.preferences.getWindowsLayerPref().getValue(index)
            );
            // Only layers that AppState reports as present are refreshed; lightButtons hides the
            // others and never binds them to a preference.
            if (AppState.Companion.hasRoofLights()) {
                settings.getBinding().lightsOptionsLayout.roofLayer.refresh();
            }
            if (AppState.Companion.hasWindowLights()) {
                settings.getBinding().lightsOptionsLayout.windowsLayer.refresh();
            }
            if (AppState.Companion.hasTreeLights()) {
                settings.getBinding().lightsOptionsLayout.treeLayer.refresh();
            }
        } else {
            // Default mode keeps one unindexed set of snow values and shows no light layers, so
            // only snow is reset here.
            float oldSize = settings.preferences.getSizeMyWallPref().getValue();
            int oldDirection = settings.preferences.getSnowDirMyWallPref().getValue();
            float oldVelocity = settings.preferences.getVelocityMyWallPref().getValue();
            float oldOpacity = settings.preferences.getOpacityMyWallPref().getValue();
            float oldIntensity = settings.preferences.getIntensityMyWallPref().getValue();

            settings.preferences.getSizeMyWallPref().resetToDefault();
            settings.preferences.getSnowDirMyWallPref().resetToDefault();
            settings.preferences.getVelocityMyWallPref().resetToDefault();
            settings.preferences.getOpacityMyWallPref().resetToDefault();
            settings.preferences.getIntensityMyWallPref().resetToDefault();

            Arrays.fill(
                    AppState.Companion.snowValues(),
                    isNotMyWallSnowDefault(
                            oldSize,
                            settings,
                            oldDirection,
                            oldVelocity,
                            oldOpacity,
                            oldIntensity
                    )
            );
        }

        // Both branches end here. The bars redraw from the preferences that were just reset.
        settings.getBinding().snowOptionsLayout.sizeBar.refresh();
        settings.getBinding().snowOptionsLayout.velocityBar.refresh();
        settings.getBinding().snowOptionsLayout.opacityBar.refresh();
        settings.getBinding().snowOptionsLayout.intensityBar.refresh();
        // Same order as in Settings.snowDirectionButtons, so an array index equals a stored
        // direction value.
        final ImageButtonView[] img = {
                settings.getBinding().snowOptionsLayout.direction.leftDirection,
                settings.getBinding().snowOptionsLayout.direction.softLeftDirection,
                settings.getBinding().snowOptionsLayout.direction.centerDirection,
                settings.getBinding().snowOptionsLayout.direction.softRightDirection,
                settings.getBinding().snowOptionsLayout.direction.rightDirection
        };
        // Only the button whose index equals the reset direction turns dark. For example, if the
        // direction resets to 2, centerDirection is dark and the other four use the dialog text
        // color.
        if (isDefaultMode) {
            for (int i = 0; i < img.length; i++) {
                if (i == settings.preferences.getSnowDirMyWallPref().getValue()) {
                    img[i].setIconColor(R.color.darkButtons);
                } else {
                    img[i].setIconColor(R.color.dialogsText);
                }
            }
        } else {
            for (int i = 0; i < img.length; i++) {
                if (i == settings.preferences.getSnowDirPref().getValue(index)) {
                    img[i].setIconColor(R.color.darkButtons);
                } else {
                    img[i].setIconColor(R.color.dialogsText);
                }
            }
        }
    }

    /**
     * Returns true when any of the five old snow values differs from the reset preference. Floats
     * are compared with exact ==, so this must run after the resetToDefault calls.
     */
    private static boolean isNotSnowDefault(
            float oldSize,
            Settings activity,
            int selectedID,
            int oldDirection,
            float oldVelocity,
            float oldOpacity,
            float oldIntensity
    ) {
        return !(
                oldSize == activity.preferences.getSnowSizePref().getValue(selectedID) &&
                        oldDirection == activity.preferences.getSnowDirPref().getValue(selectedID) &&
                        oldVelocity == activity.preferences.getSnowVelocityPref().getValue(selectedID) &&
                        activity.preferences.getSnowOpacityPref().getValue(selectedID) == oldOpacity &&
                        activity.preferences.getSnowIntensityPref().getValue(selectedID) == oldIntensity
        );
    }

    /**
     * Same comparison for the unindexed MyWall snow values of default mode.
     */
    private static boolean isNotMyWallSnowDefault(
            float oldSize,
            Settings activity,
            int oldDirection,
            float oldVelocity,
            float oldOpacity,
            float oldIntensity
    ) {
        return !(
                oldSize == activity.preferences.getSizeMyWallPref().getValue() &&
                        oldDirection == activity.preferences.getSnowDirMyWallPref().getValue() &&
                        oldVelocity == activity.preferences.getVelocityMyWallPref().getValue() &&
                        activity.preferences.getOpacityMyWallPref().getValue() == oldOpacity &&
                        activity.preferences.getIntensityMyWallPref().getValue() == oldIntensity
        );
    }
}
