/*
 * Settings activity that builds its screen from a lazily inflated binding and binds each control
 * to AppPrefs for the mode id read from AppState. onCreate treats id 0 as default mode, then wires
 * the sections, light layers, snow controls, melody buttons, back button and reset button, in that
 * order. Edits are written straight into the preferences. They also fill AppState's change arrays
 * or set its sound-changed flag, so code reading AppState can tell what changed. Default mode uses
 * the unindexed MyWall snow preferences and hides the lights section; other modes use preferences
 * indexed by the mode id.
 */
package zenvedor.christmastree.activities;

import app.binding.LightsOptionsBinding;
import app.binding.SettingsScreenBinding;
import app.binding.SnowDirectionDialogBinding;
import app.binding.SnowOptionsBinding;
import app.binding.SoundOptionsBinding;

import app.billing.AppPrefs;
import app.billing.AppState;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import androidx.viewbinding.ViewBinding;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;

import java.util.Arrays;

import kotlin.collections.CollectionsKt;

import zenvedor.christmastree.R;

import valsaVio.customs.ImageButtonView;
import valsaVio.customs.RadioCheckBoxView;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * Activity providing settings options.
 */
public final class Settings extends Activity {
    /**
     * Inflation waits until the first getBinding call. NONE mode does no synchronization, which
     * suits access from the UI thread only.
     */
    private final Lazy bindingDelegate = LazyKt.lazy(LazyThreadSafetyMode.NONE, new BindingInflater(this));
    /**
     * Set in onCreate before any setup method runs; the action classes read it through this field.
     */
    AppPrefs preferences;
    /**
     * Blocks clicks on any ImageButtonView wired by onButtonClick while one button's click
     * animation is running.
     */
    private boolean clickLocked;

    /**
     * Every call goes through the lazy delegate: the first call inflates and later calls return
     * that same binding.
     */
    final SettingsScreenBinding getBinding() {
        return (SettingsScreenBinding) bindingDelegate.getValue();
    }

    /**
     * Gives each section title a SectionToggleAction; all of them share one lock, one current
     * holder and two rotation animations.
     */
    private void bigButtonAnimations(final boolean defaultMode) {
        final SoundOptionsBinding soundOpt1 = getBinding().soundOptionsLayout;
        final SnowOptionsBinding snowOpt2 = getBinding().snowOptionsLayout;
        final LightsOptionsBinding lightOpt = getBinding().lightsOptionsLayout;
        // Titles must share indices with layouts, bindings and arrows. Lights is last, so in
        // default mode dropping its title keeps sound at 0 and snow at 1, and the lights section
        // can never be toggled.
        final AppCompatTextView[] titles = defaultMode ? new AppCompatTextView[]{soundOpt1.optionsText, snowOpt2.optionsText}
                : new AppCompatTextView[]{soundOpt1.optionsText, snowOpt2.optionsText, lightOpt.optionsText};
        // This array always has three entries, so lights stays at index 2 even when its title is
        // left out.
        final ViewBinding[] bindings = new ViewBinding[]{soundOpt1, snowOpt2, lightOpt};
        //region initialization
        final LinearLayout[] layouts = {soundOpt1.hideable, snowOpt2.hideable, lightOpt.hideable};
        final AppCompatImageView[] arrows = {soundOpt1.arrow, snowOpt2.arrow, lightOpt.arrow};
        final int selectedCol = ResourcesCompat.getColor(getResources(), R.color.brightColor, null);
        final int unselectedCol = ResourcesCompat.getColor(getResources(), R.color.dialogsPassiveButtonText, null);
        final BooleanRef locked = new BooleanRef(); // Flag for animation lock
        final ObjectRef current = new ObjectRef(); // Section whose background is cleared after closing

        // Gives the holder a binding before any section has closed, so it is never null when the
        // background listener casts it.
        current.element = bindings[0]; // Just for init

        // 90 degree rotation animation: 0° -> 90°
        RotateAnimation ra1 = new RotateAnimation(
                0, 90, // from -> to
                Animation.RELATIVE_TO_SELF, 0.5f, // X pivot in half
                Animation.RELATIVE_TO_SELF, 0.5f // Y pivot in half
        );
        ra1.setDuration(200); // 200 millis for animation
        ra1.setInterpolator(new LinearInterpolator()); // Constant speed
        ra1.setFillAfter(true); // Keep transform after animation
        ra1.setAnimationListener(new ResetLockAnimationListener(locked)); // Unlock after animation

        // -90 degree rotation animation: 90° -> 0°
        RotateAnimation ra2 = new RotateAnimation(
                90, 0, // from -> to
                Animation.RELATIVE_TO_SELF, 0.5f, // X pivot in half
                Animation.RELATIVE_TO_SELF, 0.5f // Y pivot in half
        );
        ra2.setDuration(200); // 200 ms duration
        ra2.setInterpolator(new LinearInterpolator()); // Constant speed
        ra2.setFillAfter(true); // Keep transform after animation
        // The closing rotation also clears the background of the section stored in current.
        ra2.setAnimationListener(new ResetBackgroundAnimationListener(locked, current));
        //endregion

        for (int i = 0; i < titles.length; i++) {
            // Each toggle gets its own index but the same arrays, lock and animations. The
            // constructor takes the reverse rotation before the forward one.
            onButtonClick(titles[i], new SectionToggleAction(locked, titles, i, layouts, current, bindings, arrows, ra2,
                    selectedCol, unselectedCol, ra1));
        }
    }

    /**
     * In non-default modes, binds each light layer that AppState reports to its per-mode
     * preference and hides the others. The whole lights section is hidden in default mode, or when
     * no layer is present.
     */
    private void lightButtons(final boolean defaultMode, final int id) {
        final LightsOptionsBinding lightOptions3 = getBinding().lightsOptionsLayout;

        if (!defaultMode) {
            if (AppState.Companion.hasRoofLights()) {
                lightOptions3.roofLayer.setMyId(id);
                // Layer name 0 labels the roof, 1 the tree and 2 the windows.
                lightOptions3.roofLayer.setText(new String[]{preferences.getLayerNames()[0], ""});
                lightOptions3.roofLayer.setMemMB(preferences.getRoofLayerPref());
                lightOptions3.roofLayer.setOnChanged(() -> {
                    // Marks every roof lights entry as changed. ResetSettingsAction fills the same
                    // arrays with its changed flags.
                    Arrays.fill(AppState.Companion.roofLightsValues(), true);
                    return Unit.INSTANCE;
                });
            } else {
                lightOptions3.roofLayer.setVisibility(View.GONE);
            }

            if (AppState.Companion.hasTreeLights()) {
                lightOptions3.treeLayer.setMyId(id);
                lightOptions3.treeLayer.setText(new String[]{preferences.getLayerNames()[1], ""});
                lightOptions3.treeLayer.setMemMB(preferences.getTreeLayerPref());
                lightOptions3.treeLayer.setOnChanged(() -> {
                    Arrays.fill(AppState.Companion.treeLightsValues(), true);
                    return Unit.INSTANCE;
                });
            } else {
                lightOptions3.treeLayer.setVisibility(View.GONE);
            }

            if (AppState.Companion.hasWindowLights()) {
                lightOptions3.windowsLayer.setMyId(id);
                lightOptions3.windowsLayer.setText(new String[]{preferences.getLayerNames()[2], ""});
                lightOptions3.windowsLayer.setMemMB(preferences.getWindowsLayerPref());
                lightOptions3.windowsLayer.setOnChanged(() -> {
                    Arrays.fill(AppState.Companion.windowLightsValues(), true);
                    return Unit.INSTANCE;
                });
            } else {
                lightOptions3.windowsLayer.setVisibility(View.GONE);
            }

            // With all three layers hidden the section would be empty, so its root is hidden as
            // well.
            if (!AppState.Companion.hasWindowLights() && !AppState.Companion.hasTreeLights() && !AppState.Companion.hasRoofLights()) {
                lightOptions3.getRoot().setVisibility(View.GONE);
            }
        } else {
            lightOptions3.getRoot().setVisibility(View.GONE);
        }
    }

    /**
     * Plain views run the action on click. ImageButtonView uses the overload below, which runs the
     * action after the click animation.
     */
    private void onButtonClick(final View b, final Function0 c) {
        b.setOnClickListener(new ClickHandler(c));
    }

    /**
     * Below API 28 (Android 9) the action-bar theme is forced over the current theme; on newer
     * versions the theme is returned unchanged.
     */
    @Override
    public Resources.Theme getTheme() {
        Resources.Theme currentTheme = super.getTheme();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            final int resId = R.style.AppTheme_WithActionBar;
            currentTheme.applyStyle(resId, true);
        }
        return currentTheme;
    }

    /**
     * onStart begins the click animation only if no other button holds the lock. onEnd invokes the
     * action and then releases the lock.
     */
    private void onButtonClick(final ImageButtonView b, final Function0 c) {
        b.setAnimationListener(new ImageButtonView.AnimationListener() {
            @Override
            public void onStart() {
                if (!clickLocked) {
                    clickLocked = true;
                    b.startClickAnimation();
                }
            }

            @Override
            public void onEnd() {
                c.invoke();
                clickLocked = false;
            }
        });
    }

    /**
     * Binds the four snow bars to the MyWall preferences in default mode, or to the mode-indexed
     * ones otherwise. Any change marks every snow entry as changed.
     */
    private void snowButtons(final boolean defaultMode, final int id) {
        final SnowOptionsBinding snowOpt3 = getBinding().snowOptionsLayout;

        //region --------------- Opacity ---------------
        snowOpt3.opacityBar.setMyId(id);
        if (defaultMode) {
            snowOpt3.opacityBar.setQF(preferences.getOpacityMyWallPref());
        } else {
            snowOpt3.opacityBar.setQMF(preferences.getSnowOpacityPref());
        }
        snowOpt3.opacityBar.setOnChanged(() -> {
            Arrays.fill(AppState.Companion.snowValues(), true);
            return Unit.INSTANCE;
        });
        //endregion
        //region --------------- Velocity ---------------
        snowOpt3.velocityBar.setMyId(id);
        if (defaultMode) {
            snowOpt3.velocityBar.setQF(preferences.getVelocityMyWallPref());
        } else {
            snowOpt3.velocityBar.setQMF(preferences.getSnowVelocityPref());
        }
        snowOpt3.velocityBar.setOnChanged(() -> {
            Arrays.fill(AppState.Companion.snowValues(), true);
            return Unit.INSTANCE;
        });
        //endregion
        //region --------------- Size ---------------
        snowOpt3.sizeBar.setMyId(id);
        if (defaultMode) {
            snowOpt3.sizeBar.setQF(preferences.getSizeMyWallPref());
        } else {
            snowOpt3.sizeBar.setQMF(preferences.getSnowSizePref());
        }
        snowOpt3.sizeBar.setOnChanged(() -> {
            Arrays.fill(AppState.Companion.snowValues(), true);
            return Unit.INSTANCE;
        });
        //endregion
        //region --------------- Intensity ---------------
        snowOpt3.intensityBar.setMyId(id);
        if (defaultMode) {
            snowOpt3.intensityBar.setQF(preferences.getIntensityMyWallPref());
        } else {
            snowOpt3.intensityBar.setQMF(preferences.getSnowIntensityPref());
        }
        snowOpt3.intensityBar.setOnChanged(() -> {
            Arrays.fill(AppState.Companion.snowValues(), true);
            return Unit.INSTANCE;
        });
        //endregion
        //region --------------- Snow direction button ---------------
        snowDirectionButtons(defaultMode, id);
        //endregion
    }

    /**
     * Highlights the stored direction and wires each of the five buttons to a select action: the
     * unindexed one in default mode, the mode-indexed one otherwise.
     */
    private void snowDirectionButtons(final boolean defaultMode, final int id) {
        final SnowDirectionDialogBinding snowDirection = getBinding().snowOptionsLayout.direction;

        final ImageButtonView[] img = {snowDirection.leftDirection, snowDirection.softLeftDirection,
                snowDirection.centerDirection, snowDirection.softRightDirection, snowDirection.rightDirection};
        //region Smaller label and hidden center
        snowDirection.text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        snowDirection.exit.setVisibility(View.INVISIBLE); // Just to keep proper geometry
        //endregion

        if (defaultMode) {
            for (int i = 0; i < img.length; i++) {
                if (i == preferences.getSnowDirMyWallPref().getValue()) {
                    img[i].setIconColor(R.color.darkButtons);
                } else {
                    img[i].setIconColor(R.color.dialogsText);
                }
                // Index i doubles as the direction value that is stored when this button is
                // selected.
                onButtonClick(img[i], new SnowDirectionSelectAction(img, this, i));
            }
        } else {
            for (int i = 0; i < img.length; i++) {
                if (i == preferences.getSnowDirPref().getValue(id)) {
                    img[i].setIconColor(R.color.darkButtons);
                } else {
                    img[i].setIconColor(R.color.dialogsText);
                }
                // Passed as (mode id, direction).
                onButtonClick(img[i], new SnowDirectionIndexSelectAction(img, this, id, i));
            }
        }
    }

    /**
     * Wires five radio buttons, with index 0 meaning no melody, to the melody preference for this
     * mode id.
     */
    private void soundButtons(final int id) {
        final RadioCheckBoxView[] buttons = {getBinding().soundOptionsLayout.noMelody,
                getBinding().soundOptionsLayout.melody1, getBinding().soundOptionsLayout.melody2,
                getBinding().soundOptionsLayout.melody3, getBinding().soundOptionsLayout.melody4};
        for (int k = 0; k < buttons.length; k++) {
            buttons[k].setMID(id);
            buttons[k].setMyRadioButtonNr(k);
            buttons[k].setMemMI(preferences.getMelodyPref()); // Assign a preference - current melody
            // When sound is off, the stored melody is ignored for display.
            if (!preferences.getSoundPref().getValue()) {
                buttons[k].setChecked(k == 0); // Without a chosen sound only the first button is checked
            }
        }
        for (int i = 0; i < buttons.length; i++) {
            // The lambda needs an effectively final copy of i.
            int index = i;
            buttons[i].setOnClick(() -> {
                // Clicks are ignored while any button reports a running action.
                if (noClick(buttons)) {
                    // Example: with 3 stored and sound off, clicking 3 counts as a change and
                    // turns sound on. With 0 stored and sound off, clicking 0 does nothing.
                    if (!(preferences.getMelodyPref().getValue(id) == index && (preferences.getSoundPref().getValue() || index == 0))) { // If there was a change
                        preferences.getMelodyPref().setValue(index, id);
                        // Sound is on for any melody except index 0.
                        preferences.getSoundPref().setValue(index != 0);
                        for (RadioCheckBoxView radioCheckBoxView : buttons) {
                            radioCheckBoxView.refresh(); // Update checked state
                        }
                        AppState.Companion.setSoundChanged(true);
                    }
                }
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * Returns true only when no button reports getOnRun; an empty array also gives true.
     */
    private static boolean noClick(RadioCheckBoxView[] buttons) {
        for (RadioCheckBoxView button : buttons) {
            if (button.getOnRun()) {
                return false;
            }
        }

        return true;
    }

    /**
     * The toolbar's back action closes the activity.
     */
    private void toolBarButtons() {
        getBinding().settingsToolbar.setOnBackClick(() -> {
            finish();
            return Unit.INSTANCE;
        });
    }

    /**
     * --------------- Standard android methods override ---------------
     */
    @Override
    protected void onCreate(final Bundle bundle) {
        // Paired with setActivityVisible(false) in onDestroy.
        AppState.Companion.setActivityVisible(true);

        super.onCreate(bundle);
        // Must be set before the setup calls below, because they all read preferences.
        preferences = AppPrefs.Companion.getInstance(this.getApplicationContext());

        // This is the first getBinding call, so the layout is inflated here.
        setContentView(getBinding().getRoot());

        //region Remove the background of the snow direction picker
        getBinding().snowOptionsLayout.direction.getRoot().setBackground(null);
        //endregion

        boolean defaultMode;

        // Mode id 0 selects default mode; any other id indexes the per-mode preferences.
        int id = AppState.Companion.selectedMode();

        if (id == 0) {
            defaultMode = true;
        } else {
            defaultMode = false;
        }

        // The sections are wired first, then their controls. lightButtons may hide the lights
        // section entirely.
        bigButtonAnimations(defaultMode);
        lightButtons(defaultMode, id);
        snowButtons(defaultMode, id);
        soundButtons(id);
        toolBarButtons();

        // The reset action gets the same mode flag and id the controls were bound with, so it
        // resets and refreshes exactly what they show.
        onButtonClick(getBinding().resetSettings, new ResetSettingsAction(defaultMode, this, id));
    }

    @Override
    protected void onDestroy() {
        AppState.Companion.setActivityVisible(false);
        super.onDestroy();
    }
}
