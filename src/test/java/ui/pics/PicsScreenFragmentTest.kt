/*
 * Tests the pictures screen end to end against a running stub server. Each test's fields first
 * start the server, and ServerData must have fetched its config and catalogue before the Host
 * activity is built; picsScreen then opens the screen through ScreenNavigator. Taps go through
 * tap, which draws the widget's frames so its animated click finishes. Work done on other threads
 * (image loading, server requests, billing) is awaited with waitFor, which also drains the main
 * looper. stopServer ends the server after every test, and ServerData and billing state are
 * changed directly where a test needs another case.
 */
package ui.pics

import android.app.AlertDialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.TransitionDrawable
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import app.billing.AppPrefs
import app.billing.AppState
import app.billing.BillingManager
import app.billing.ScreenNavigator
import com.android.billingclient.api.BillingStandIn
import com.xwray.groupie.GroupAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import ui.pics.PicsTestHost.activity
import ui.pics.PicsTestHost.layOut
import ui.pics.PicsTestHost.picsScreen
import ui.pics.PicsTestHost.tap
import ui.pics.PicsTestHost.waitFor
import valsaVio.server.AppConfigPojo
import valsaVio.server.ServerData
import zenvedor.christmastree.R

@RunWith(RobolectricTestRunner::class)
class PicsScreenFragmentTest {
    /**
     * Declared before activity because Kotlin runs property initialisers in order: server() blocks
     * until ServerData holds new data, so the screen built later lists the catalogue.
     */
    private val server = PicsTestHost.server()
    private val activity = activity()

    @After
    fun stopServer() = server.stop()

    @Test
    fun listsTheServersCatalogueWithItsPictures() {
        val list = picsScreen(activity)

        // Five rows, one for each catalogue entry the stub serves.
        assertEquals(5, list.adapter!!.itemCount)
        val card = list.getChildAt(0)
        assertEquals("Snowy Night", card.findViewById<TextView>(R.id.name)!!.text)
        // The preview comes from the stub server over its own CA: a picture, not the placeholder.
        val image = card.findViewById<ImageView>(R.id.image)!!
        // Glide loads on its own threads, and the drawable only becomes a TransitionDrawable once
        // the fetched picture replaces the placeholder; layer 1 of that transition is the loaded
        // picture.
        waitFor { image.drawable is TransitionDrawable }
        assertTrue((image.drawable as TransitionDrawable).getDrawable(1) is BitmapDrawable)
        // The stub's config asks for no update.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun aLikeIsCountedOnTheServerOnce() {
        // Index 1 is the card for item 2001.
        val card = picsScreen(activity).getChildAt(1)

        // Three taps on the same like button must still send only one increment to the server.
        tap(card.findViewById(R.id.like)!!)
        tap(card.findViewById(R.id.like)!!)
        tap(card.findViewById(R.id.like)!!)

        assertTrue(ServerData.itemLikeStatus[2001])
        waitFor { server.count("incrementLikes", 2001) == 1 }
        // Gives any further increment requests time to arrive before all of them, for any item,
        // are counted.
        Thread.sleep(500)
        assertEquals(1, server.count("incrementLikes"))
    }

    @Test
    fun favoritesShowTheLikedEntriesOrTheEmptyRow() {
        val list = picsScreen(activity)
        val adapter = list.adapter as GroupAdapter<*>
        val favorites = activity.findViewById<RadioButton>(R.id.favoritesTab)!!

        // Nothing is liked yet, so the favorites list holds only the empty row.
        favorites.performClick()
        assertEquals(1, adapter.itemCount)
        assertEquals(R.layout.item_favorite_empty, adapter.getItemViewType(0))

        // One of the two listed local files (b.png) is liked, and catalogue item 2002 is marked
        // liked in ServerData, so favorites should list exactly two rows.
        val prefs = AppPrefs.Companion.get(activity)
        prefs.myFilesListPref.value = "a.png, b.png"
        prefs.photoLikeStatusPref.setValue(true, "b.png")
        ServerData.itemLikeStatus.put(true, 2002)
        favorites.performClick()
        assertEquals(listOf(R.layout.item_photo_full, R.layout.item_basic), (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
        // The adapter changed on the click, but its rows get no views until the list is measured
        // and laid out again.
        layOut(list)
        assertEquals("Frosty Window", list.getChildAt(1).findViewById<TextView>(R.id.name)!!.text)
    }

    @Test
    fun drawerItemsOpenTheirDialogs() {
        picsScreen(activity)

        tap(activity.findViewById(R.id.infoNav)!!)
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.infoGeneralText))

        tap(activity.findViewById(R.id.moreMain)!!)
        // The more button shows a popup, and its toast button is found in the newest of AppState's
        // popup windows.
        tap(AppState.popupWindows().last().contentView.findViewById(R.id.buttonMoreToast)!!)
        assertEquals("market://search?q=pub:Example Studio", shadowOf(activity).nextStartedActivity.data.toString())

        tap(activity.findViewById(R.id.shareNav)!!)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared text ends with the store id of this package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("id=" + activity.packageName))

        tap(activity.findViewById(R.id.rateNav)!!)
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.rateImageStar))
    }

    @Test
    fun theNoInternetRetryRebuildsTheListWithItsSpacingOnce() {
        val list = picsScreen(activity)
        // Swaps the pictures screen for the no-internet screen, and the retry must bring the
        // pictures screen back.
        ScreenNavigator.showScreen(activity, "noInternetFrag", "picsScreenFrag")
        PicsTestHost.idle()
        tap(activity.findViewById(R.id.noInternetRetryButton)!!)
        assertEquals("picsScreenFrag", ScreenNavigator.currentScreen)
        layOut(list)
        assertEquals(5, list.adapter!!.itemCount)
        // Rebuilding the list must not add a second spacing decoration.
        assertEquals(1, list.itemDecorationCount)
    }

    @Test
    fun premiumOpensThePurchaseDialogOnlyWhenPending() {
        picsScreen(activity)
        val popups = AppState.popupWindows().size
        val billing = BillingManager.Companion.get(activity)

        // With billing unavailable the manager settles in state 1, and the premium item then opens
        // no popup: the count taken before stays the same.
        BillingStandIn.setBillingAvailable(false)
        billing.attach(activity)
        waitFor { BillingManager.Companion.state == 1 }
        tap(activity.findViewById(R.id.premiumNav)!!)
        assertEquals(popups, AppState.popupWindows().size)

        // Once reset, billing becomes pending again, and the premium item opens the purchase popup
        // with its unlock button.
        BillingStandIn.reset()
        billing.attach(activity)
        waitFor { BillingManager.Companion.isPending() }
        tap(activity.findViewById(R.id.premiumNav)!!)
        assertNotNull(AppState.popupWindows().last().contentView.findViewById<View>(R.id.unlockPresent))
    }

    @Test
    fun theUpdatePromptShowsWhenTheConfigAsks() {
        // Set before picsScreen, since the prompt is expected once the screen has opened.
        ServerData.controlPojo = ServerData.controlPojo!!.copy(updateApp = AppConfigPojo.UpdateApp(requestUpdate = true, versionToCheck = 2))

        picsScreen(activity)

        val prompt = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(prompt.isShowing)
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The positive button opens the app's store page, whose link ends with the application id.
        assertTrue(shadowOf(activity).nextStartedActivity.data.toString().endsWith("id=zenvedor.christmastree"))
    }
}
