package zenvedor.christmastree.activities;

import app.billing.AppState;

import j9.Unit;

import java.util.Arrays;

import zenvedor.christmastree.R;

import valsaVio.customs.ImageButtonView;

import v9.Function0;

import w9.Lambda;

/**
 * Resets the current mode's settings to their defaults. It flags only the values that actually
 * changed, then refreshes the views.
 */
final class ResetSettingsAction extends Lambda implements Function0 {
    final boolean isDefaultMode;
    final Settings settings;
    final int index;

    ResetSettingsAction(boolean defaultMode, Settings activity, int selectedID) {
        super(0);
        isDefaultMode = defaultMode;
        settings = activity;
        index = selectedID;
    }

    @Override
    public Object invoke() {
        resetSettings();
        return Unit.INSTANCE;
    }

    public final void resetSettings() {
        boolean changedRoof;
        boolean changedTree;
        boolean changedWindows;

        // Per-mode reset covers the light layers and the snow values keyed by index. Default mode
        // only resets the MyWall snow values, since its lights card is hidden.
        if (!isDefaultMode) {
            // Old values are read before the resets so they can be compared afterwards.
            changedRoof = settings.preferences.getRoofLayerPref().get(index);
            changedTree = settings.preferences.getTreeLayerPref().get(index);
            changedWindows = settings.preferences.getWindowsLayerPref().get(index);

            final float oldSize = settings.preferences.getSnowSizePref().get(index);
            final int oldDirection = settings.preferences.getSnowDirectionPref().get(index);
            final float oldVelocity = settings.preferences.getSnowVelocityPref().get(index);
            final float oldOpacity = settings.preferences.getSnowOpacityPref().get(index);
            final float oldIntensity = settings.preferences.getSnowIntensityPref().get(index);

            settings.preferences.getWindowsLayerPref().reset(index);
            settings.preferences.getRoofLayerPref().reset(index);
            settings.preferences.getTreeLayerPref().reset(index);

            settings.preferences.getSnowSizePref().reset(index);
            settings.preferences.getSnowDirectionPref().reset(index);
            settings.preferences.getSnowVelocityPref().reset(index);
            settings.preferences.getSnowOpacityPref().reset(index);
            settings.preferences.getSnowIntensityPref().reset(index);

            // True when any one of the five snow values differs after the reset. If only the size
            // moved back to its default, every entry is still marked.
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
            // Boolean != acts as exclusive or: true only when the tree layer flipped. Tree maps to
            // light2, roof to light1 and windows to light3, as in lightButtons.
            Arrays.fill(
                    AppState.Companion.light2Values(),
                    changedTree != settings.preferences.getTreeLayerPref().get(index)
            );
            Arrays.fill(
                    AppState.Companion.light1Values(),
                    changedRoof != settings.preferences.getRoofLayerPref().get(index)
            );
            Arrays.fill(
                    AppState.Companion.light3Values(),
                    changedWindows != settings.preferences.getWindowsLayerPref().get(index)
            );
            // Only layers shown by lightButtons are refreshed.
            if (AppState.Companion.hasLight1()) {
                settings.getBinding().lightsOptionsLayout.roofLayer.refresh();
            }
            if (AppState.Companion.hasLight3()) {
                settings.getBinding().lightsOptionsLayout.windowsLayer.refresh();
            }
            if (AppState.Companion.hasLight2()) {
                settings.getBinding().lightsOptionsLayout.treeLayer.refresh();
            }
        } else {
            float oldSize = settings.preferences.getSizeMyWallPref().get();
            int oldDirection = settings.preferences.getSnowDirMyWallPref().get();
            float oldVelocity = settings.preferences.getVelocityMyWallPref().get();
            float oldOpacity = settings.preferences.getOpacityMyWallPref().get();
            float oldIntensity = settings.preferences.getIntensityMyWallPref().get();

            settings.preferences.getSizeMyWallPref().reset();
            settings.preferences.getSnowDirMyWallPref().reset();
            settings.preferences.getVelocityMyWallPref().reset();
            settings.preferences.getOpacityMyWallPref().reset();
            settings.preferences.getIntensityMyWallPref().reset();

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

        settings.getBinding().snowOptionsLayout.sizeBar.refresh();
        settings.getBinding().snowOptionsLayout.velocityBar.refresh();
        settings.getBinding().snowOptionsLayout.opacityBar.refresh();
        settings.getBinding().snowOptionsLayout.intensityBar.refresh();
        final ImageButtonView[] img = {
                settings.getBinding().snowOptionsLayout.direction.leftDirection,
                settings.getBinding().snowOptionsLayout.direction.softLeftDirection,
                settings.getBinding().snowOptionsLayout.direction.centerDirection,
                settings.getBinding().snowOptionsLayout.direction.softRightDirection,
                settings.getBinding().snowOptionsLayout.direction.rightDirection
        };
        // The direction highlight is redrawn from the reset preference, because the buttons keep
        // their own color.
        if (isDefaultMode) {
            for (int i = 0; i < img.length; i++) {
                if (i == settings.preferences.getSnowDirMyWallPref().get()) {
                    img[i].setIconColor(R.color.darkButtons);
                } else {
                    img[i].setIconColor(R.color.dialogsText);
                }
            }
        } else {
            for (int i = 0; i < img.length; i++) {
                if (i == settings.preferences.getSnowDirectionPref().get(index)) {
                    img[i].setIconColor(R.color.darkButtons);
                } else {
                    img[i].setIconColor(R.color.dialogsText);
                }
            }
        }
    }

    /**
     * Compares exact floats. Each new value is read straight back from the preference, so no
     * rounding creeps in.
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
                oldSize == activity.preferences.getSnowSizePref().get(selectedID) &&
                        oldDirection == activity.preferences.getSnowDirectionPref().get(selectedID) &&
                        oldVelocity == activity.preferences.getSnowVelocityPref().get(selectedID) &&
                        activity.preferences.getSnowOpacityPref().get(selectedID) == oldOpacity &&
                        activity.preferences.getSnowIntensityPref().get(selectedID) == oldIntensity
        );
    }

    private static boolean isNotMyWallSnowDefault(
            float oldSize,
            Settings activity,
            int oldDirection,
            float oldVelocity,
            float oldOpacity,
            float oldIntensity
    ) {
        return !(
                oldSize == activity.preferences.getSizeMyWallPref().get() &&
                        oldDirection == activity.preferences.getSnowDirMyWallPref().get() &&
                        oldVelocity == activity.preferences.getVelocityMyWallPref().get() &&
                        activity.preferences.getOpacityMyWallPref().get() == oldOpacity &&
                        activity.preferences.getIntensityMyWallPref().get() == oldIntensity
        );
    }
}
