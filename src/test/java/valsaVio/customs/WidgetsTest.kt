/*
 * Checks the custom widgets of valsaVio.customs in a plain Activity, outside any screen. Each test
 * sizes the widget with sized, sends a down and an up with tap (or raw motion events for the
 * bars), then draws frames until its animation is over. Listeners are wired as callers wire them:
 * the start callback begins the animation, so the end callback can only fire while frames are
 * drawn. Preference-backed widgets read and write the AppPrefs fields given to them, per id for
 * indexed prefs, and the last test builds widgets from attribute sets.
 */
package valsaVio.customs

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import app.billing.AppPrefs
import app.billing.AppState
import app.binding.ScrollBarDialogBinding
import app.popup.SpaceBarPopup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import testing.Drawn.frames
import testing.Drawn.sized
import testing.Drawn.tap
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import zenvedor.christmastree.R

/**
 * The click and listener paths of the custom widgets, driven the way their callers use them: a
 * tap (down and up) and then frames drawn until the widget's animation ends.
 */
@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    /**
     * A bare Activity: the widgets need only a context, and SpaceBarPopup later shows from a view
     * set as this activity's content.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val prefs = AppPrefs.Companion[activity]


    @Test
    fun imageButtonRunsOnStartThenOnEndAfterItsAnimation() {
        val events = ArrayList<String>()
        // Sized 100 by 100, so the tap at 50, 50 is its centre.
        val button = sized(ImageButtonView(activity).apply { setIcon(R.drawable.back) }, 100, 100)
        button.setAnimationListener(object : ImageButtonView.AnimationListener {
            override fun onStart() {
                events.add("start")
                // The listener starts the animation itself, and only once; after the tap onStart
                // has run, but onEnd waits for the frames.
                if (!button.isAnimating()) button.playAnimation()
            }
            override fun onEnd() {
                events.add("end")
            }
        })
        tap(button, 50f, 50f)
        assertEquals(listOf("start"), events)
        assertTrue(button.isAnimating())
        frames(button)
        assertEquals(listOf("start", "end"), events)
        // Once onEnd has run, the widget no longer reports running.
        assertFalse(button.isRunning())
    }

    @Test
    fun genericViewEndsItsClickInTheActiveState() {
        val button = sized(GenericView(activity))
        var ended = false
        button.setClickListener(object : GenericView.ClickListener {
            override fun onClickStarted() {
                // Called when the click starts and the state is off; after the frames, the click
                // ends with the state on.
                if (!button.isStateOn()) button.setStateOff(true)
            }
            override fun onClickEnded(newState: Boolean) {
                ended = true
            }
        })
        tap(button, 200f, 50f)
        // The click does not end on the touch alone, only once frames run.
        assertFalse(ended)
        frames(button)
        assertTrue(ended)
        assertTrue(button.isStateOn())
    }

    @Test
    fun simpleTextButtonEndsItsClickAfterTheAnimation() {
        val button = sized(SimpleTextButton(activity).apply { text = "Exit" })
        var ended = false
        button.setClickListener(object : SimpleTextButton.ClickListener {
            override fun onClickStarted() {
                // Starts the click animation unless one is already running, so isClicking is true
                // right after the tap.
                if (!button.isClicking()) button.animateClick()
            }
            override fun onClickEnded() {
                ended = true
            }
        })
        tap(button, 200f, 50f)
        assertTrue(button.isClicking())
        frames(button)
        assertTrue(ended)
    }

    @Test
    fun toolbarRunsOnBackClickWhenTheBackIconIsTapped() {
        val toolbar = sized(SmallToolbarView(activity))
        var back = false
        toolbar.onBackClick = { back = true }
        // the back icon spans 0..50 by 25..75 at this size
        tap(toolbar, 25f, 50f)
        // onBackClick runs only after the frames have drawn the click out.
        frames(toolbar)
        assertTrue(back)
    }

    @Test
    fun checkBoxTogglesTheIndexedPrefAtItsId() {
        // The pref at index 7 is true and the box reads index 7, so the box starts checked and the
        // tap writes false there.
        prefs.roofLayerPref.setValue(true, 7)
        var changed = false
        val box = CheckBoxView(activity).apply {
            myId = 7
            memMB = prefs.roofLayerPref
            onChanged = { changed = true }
        }
        sized(box)
        assertTrue(box.checked)
        // the switch sits at the right end, 330..400
        tap(box, 380f, 50f)
        assertFalse(prefs.roofLayerPref.getValue(7))
        assertTrue(changed)
    }

    @Test
    fun checkBoxRefreshFollowsAPrefChangedElsewhere() {
        // The pref is false when the box is made and turns true afterwards; refresh plus a pass of
        // frames brings the box to checked.
        prefs.treeLayerPref.setValue(false, 8)
        val box = sized(CheckBoxView(activity).apply { myId = 8; memMB = prefs.treeLayerPref })
        prefs.treeLayerPref.setValue(true, 8)
        box.refresh()
        frames(box)
        assertTrue(box.checked)
    }

    @Test
    fun radioButtonMovesToTheMelodyItsClickStored() {
        // The stored melody at index 3 is 1 and this is button 2, so it starts unchecked; the
        // click stores 2, and the refresh then finds this button's number.
        prefs.melodyPref.setValue(1, 3)
        val radio = RadioCheckBoxView(activity).apply {
            mID = 3
            setMyRadioButtonNr(2)
            memMI = prefs.melodyPref
        }
        // as Settings does: a click stores this button's melody, then every button refreshes
        radio.onClick = {
            prefs.melodyPref.setValue(2, 3)
            radio.refresh()
        }
        sized(radio)
        assertFalse(radio.checked)
        tap(radio, 380f, 50f)
        // onRun is true while the move is animating and false once the frames end.
        assertTrue(radio.onRun)
        frames(radio)
        assertTrue(radio.checked)
        assertFalse(radio.onRun)
    }

    @Test
    fun spaceBarReleaseWritesItsFloatPrefWithinThePrefsBounds() {
        prefs.sizeMyWallPref.setValue(1.0f)
        var changed = false
        val bar = SpaceBarView(activity).apply {
            qF = prefs.sizeMyWallPref
            onChanged = { changed = true }
        }
        sized(bar)
        // half way along the bar, in the lower part where a drag may start
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200f, 70f, 0))
        // Up at the same place as down: even without a move, the release writes the value for that
        // position and onChanged runs.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 200f, 70f, 0))
        // 0.5 of the way from 0.5 to 1.4
        assertEquals(0.95f, prefs.sizeMyWallPref.getValue(), 0.001f)
        assertTrue(changed)
    }

    @Test
    fun spaceBarReleaseWritesTheIndexedPrefAtItsId() {
        prefs.snowSizePref.setValue(1.0f, 4)
        prefs.snowSizePref.setValue(1.0f, 5)
        val bar = SpaceBarView(activity).apply { myId = 5; qMF = prefs.snowSizePref }
        sized(bar)
        // A quarter of the way along, so 0.5 + 0.25 × 0.9 = 0.725 is written at index 5 only, and
        // index 4 keeps 1.0.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 70f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100f, 70f, 0))
        assertEquals(0.725f, prefs.snowSizePref.getValue(5), 0.001f)
        assertEquals(1.0f, prefs.snowSizePref.getValue(4), 0.001f)
    }

    @Test
    fun spaceBarTapWithoutADragKeepsTheStoredValue() {
        // 560 is the value that must survive a tap with no drag.
        prefs.intensityMyWallPref.setValue(560f)
        val anchor = View(activity)
        activity.setContentView(anchor)
        shadowOf(Looper.getMainLooper()).idle()
        // The anchor is set as content and the looper drained before the popup is shown from it;
        // the bar then comes from the newest popup's content view.
        SpaceBarPopup().showPopup(activity, R.string.snowIntensity, 0, anchor)
        val bar = sized(ScrollBarDialogBinding.bind(AppState.popups.last().contentView).scrollBar)
        // on the label, above where a drag may start
        tap(bar, 200f, 20f)
        assertEquals(560f, prefs.intensityMyWallPref.getValue(), 0.01f)
    }

    @Test
    fun navItemRunsOnPressedThenOnClickedAfterItsPress() {
        val item = NavItemView(activity)
        // Not animating even before it has been sized.
        assertFalse(item.isAnimating())
        sized(item)
        var clicked = false
        item.setNavItemListener(object : NavItemView.NavItemListener {
            override fun onPressed() {
                // The press animation is started from onPressed, and onClicked follows only after
                // it has been drawn.
                if (!item.isAnimating()) item.animatePress()
            }
            override fun onClicked() {
                clicked = true
            }
        })
        tap(item, 200f, 50f)
        assertTrue(item.isAnimating())
        frames(item)
        assertTrue(clicked)
    }

    @Test
    fun photoBackgroundPickerReportsTheChosenBoxAndItsClose() {
        // Sized 1000 by 100: x = 35 lands in box 0, x = 215 in box 1, and x = 950 near the top
        // closes the picker.
        val picker = sized(SpaceBarPickerPhotoBackground(activity), 1000, 100)
        var picked = 0
        var closed = false
        picker.setListener(object : SpaceBarPickerPhotoBackground.PhotoPickerListener {
            override fun onColorPicked() {
                picked++
            }
            override fun close() {
                closed = true
            }
        })
        // box 0 is the blur option, box 1 the first colour
        tap(picker, 35f, 50f)
        // The blur box reports -10 rather than a colour resource.
        assertEquals(-10, picker.choseColor)
        tap(picker, 215f, 50f)
        assertEquals(R.color.boxColor1, picker.choseColor)
        // Each box tap calls onColorPicked once, so two taps count two.
        assertEquals(2, picked)
        tap(picker, 950f, 20f)
        assertTrue(closed)
    }

    @Test
    fun switchAndSliderReadTheirAttributesAtTheirIndices() {
        // The attributes are given as strings, and the widget parses the booleans, the text and
        // the float size from them.
        val radio = RadioCheckBoxView(activity, Robolectric.buildAttributeSet()
            .addAttribute(R.attr.drawDivider, "false")
            .addAttribute(R.attr.radioChecked, "true")
            .addAttribute(R.attr.radioLine1, "Jingle")
            .addAttribute(R.attr.shadowPath, "drawables/knob_shadow.png")
            .addAttribute(R.attr.textSize, "0.3")
            .build())
        // Each attribute is read back from its own index: drawDivider false, radioChecked true,
        // the first text line and the 0.3 size.
        assertFalse(radio.drawDivider)
        assertTrue(radio.checked)
        assertEquals("Jingle", radio.text[0])
        assertEquals(0.3f, radio.textSize, 0f)
        val bar = SpaceBarView(activity, Robolectric.buildAttributeSet()
            .addAttribute(R.attr.shadowPath, "drawables/knob_shadow.png")
            .addAttribute(R.attr.textMrgLeft, "12px")
            .addAttribute(R.attr.textName, "Snow size")
            .build())
        assertEquals("Snow size", bar.text)
        // The 12px dimension comes back as the integer 12, and drawDivider, which is not given
        // here, reads true.
        assertEquals(12, bar.textMrgLeft)
        assertTrue(bar.drawDivider)
        // the knob's shadow art is read from the assets
        sized(radio)
    }
}
