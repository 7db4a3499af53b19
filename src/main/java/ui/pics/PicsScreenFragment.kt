/*
 * Shows the server-provided items in a grid and adds a side drawer of menu entries, with bottom
 * tabs that swap what the grid shows. setupRecycler works out the grid size from the screen and
 * builds one ServerItem per ServerData entry. The home, favorites and photos tabs (the last
 * through PicsLoader) all refill one shared outer Section, so the adapter itself is never
 * replaced. Strings from the event bus drive downloads, a retry after no internet, the back action
 * and the premium banner. onAttach must run before onViewCreated, because setupRecycler and the
 * nav setup read activity and preferences.
 */
package ui.pics

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionInflater
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Section
import rewardad.AdDialog
import rewardad.InfoDialog
import dialogs.MoreDialog
import app.favorites.FavoriteEmptyItem
import app.photos.PhotoFullItem
import gallery.PicsLoader
import app.photos.ServerItem
import zenvedor.christmastree.R
import app.binding.MainLayoutBinding
import app.billing.AppPrefs
import app.billing.BillingManager
import app.billing.ScreenNavigator
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import toast.ToastHelper
import valsaVio.customs.ImageButtonView
import valsaVio.customs.NavItemView
import valsaVio.customs.PremiumNavItemView
import valsaVio.server.DialogRateUS
import valsaVio.server.DialogUpdateApp
import valsaVio.server.ServerData
import valsaVio.utilities.MyDrawerLayout
import utils.EventBus
import utils.UrlOpener
import utils.ViewBindingHelper
import kotlin.math.min
import kotlin.math.sqrt

class PicsScreenFragment : Fragment(R.layout.screen_pics_screen) {
    private val binding by ViewBindingHelper.viewBinding(this, MainLayoutBinding::bind)
    /**
     * Set in onAttach; as a lateinit, reading it before that throws.
     */
    private lateinit var activity: FragmentActivity
    /**
     * Holds the event-bus subscription made in onViewCreated, which is disposed in onDestroyView.
     */
    private var disposable: Disposable? = null

    private lateinit var preferences: AppPrefs

    /**
     * The event handler ignores every message while this is false; onStart, onAttach and unhiding
     * set it, and onStop clears it.
     */
    private var visible = false
    private var screenWidth = 0f
    private var screenHeight = 0f

    private var drawerOpen = false
    private var drawerLayout: MyDrawerLayout? = null
    /**
     * The full list that the home tab shows and that "stopOtherItemsDownload" walks; each
     * setupRecycler run rebuilds it.
     */
    private var items: MutableList<ServerItem>? = null

    /**
     * Created in setupRecycler and left null if that run returns early from the catch blocks.
     */
    private var picsLoader: PicsLoader? = null

    private fun setupRecycler() {
        // All sizes come from the screen. For a 1080x1920 screen, screenArea is sqrt(2073600) =
        // 1440 and spacing is 3.168.
        screenHeight = resources.displayMetrics.heightPixels.toFloat()
        screenWidth = resources.displayMetrics.widthPixels.toFloat()
        val screenArea: Float = sqrt(screenWidth * screenHeight)
        val spacing = 0.0022f * screenArea

        // For that screen, 1080 / (3.168 * 130) = 2.62, so there are 2 columns; the cap is 4
        // columns on any screen.
        val spanCount = min((screenWidth / (spacing * 130f)).toInt(), 4)
        // For that screen, 1080 * 1.46 / 2 gives itemWidth = 788.4, which is handed to every item
        // and to the loader.
        val itemWidth = screenWidth * 1.46f / spanCount

        val sectionAdapter = GroupAdapter<GroupieViewHolder>()
        // The adapter's spanCount is set before the layout manager takes it, so the grid and
        // Groupie's spanSizeLookup agree on the column count.
        sectionAdapter.spanCount = spanCount
        val gridLayoutManager = GridLayoutManager(activity, sectionAdapter.spanCount)
        gridLayoutManager.spanSizeLookup = sectionAdapter.spanSizeLookup
        // On the example screen, 1440 * 0.018 = 25.92 truncates to 25 px, which is used both as
        // the list padding and as the per-item offset.
        val f = (screenArea * 0.018f).toInt()
        val recycler = binding.recyclerView
        recycler.layoutManager = gridLayoutManager
        recycler.adapter = sectionAdapter
        recycler.setPadding(f, f, f, f)
        // Turning clipping off lets items scroll into the padded area instead of being cut off at
        // its edge.
        recycler.clipToPadding = false
        recycler.clipChildren = false
        recycler.setHasFixedSize(true)
        // A rerun on the same list replaces the spacing instead of adding to it.
        while (recycler.itemDecorationCount > 0) recycler.removeItemDecorationAt(0)
        recycler.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Index assignment on Rect calls set(left, top, right, bottom), so each item gets
                // f on every side. Neighbours end up 2f apart, and edge items sit f plus the
                // padding from the list edge.
                outRect[f, f, f] = f
            }
        })

        // On the first run items is null, so this does nothing; on a rerun it empties the old list
        // before a new one replaces it.
        items?.clear()
        // A null or out-of-range entry in ServerData aborts the whole setup. The error is logged,
        // the main screen is shown, and no tab, drawer or nav listeners are bound by this run.
        try {
            items = ArrayList<ServerItem>(ServerData.items.size).apply {
                for (i in ServerData.items.indices)
                    add(ServerItem(ServerData.items[i], activity, itemWidth, spanCount))
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            ScreenNavigator.addScreen(activity,"mainScreenFrag")
            return
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            ScreenNavigator.addScreen(activity, "mainScreenFrag")
            return
        }

        // The update check runs on every setupRecycler call, including the retry after no
        // internet.
        val dialogUpdateApp = DialogUpdateApp()
        dialogUpdateApp.checkAppUpdate(activity)

        val section = Section()
        // The outer section holds one nested Section of items; the tab handlers clear and refill
        // only this outer one.
        section.add(Section(items!!))
        sectionAdapter.add(section)

        if (preferences.showRedCirclePref.value)
            binding.tabBar.redCircle.visibility = View.VISIBLE

        val bottomPageRadio = binding.tabBar.homeTab
        // The home tab is marked checked each time the grid is rebuilt.
        bottomPageRadio.isChecked = true
        bottomPageRadio.setOnClickListener { onHomeTabClick(section) }
        // The loader gets the same section and sizing, so the photos it loads go into the shared
        // grid.
        picsLoader = PicsLoader(activity, section, itemWidth, spanCount)
        // The photos tab clears the red-circle marker once and then starts the loader. picsLoader
        // is set just above, so the !! in onPhotosTabClick holds.
        binding.tabBar.photosTab.setOnClickListener { onPhotosTabClick() }

        setupNavItems()
        val mainToolbar = binding.mainToolbar
        // The drawer opens only when the press animation ends, and only if drawerOpen says it is
        // closed.
        bindImageButton(mainToolbar.menuMain) {
            if (!drawerOpen) {
                drawerLayout?.openDrawer(Gravity.START)
            }
        }

        binding.tabBar.favoritesTab.setOnClickListener {
            onFavoritesTabClick(gridLayoutManager, section, itemWidth, spanCount)
        }
    }

    private fun onFavoritesTabClick(
        gridLayoutManager: GridLayoutManager,
        section: Section,
        itemWidth: Float,
        spanCount: Int
    ) {
        // Scrolls to the top before the section's contents are replaced.
        gridLayoutManager.scrollToPosition(0)
        showFavorites(section, itemWidth, spanCount)
    }

    private fun onHomeTabClick(section: Section) {
        // Refills the grid from items; items!! relies on setupRecycler having finished the list
        // before this listener was bound.
        section.clear()
        section.add(Section(items!!))
    }

    private fun onPhotosTabClick() {
        if (preferences.showRedCirclePref.value) {
            binding.tabBar.redCircle.visibility = View.INVISIBLE
            preferences.showRedCirclePref.value = false
        }
        picsLoader!!.load()
    }

    /**
     * Replaces the grid with liked local files first, then liked server items, or a single
     * empty-state item if there are none of either.
     */
    private fun showFavorites(section: Section, itemWidth: Float, spanCount: Int) {
        section.clear()
        val favoritesServerItems = mutableListOf<ServerItem>()
        val favoritesPhotoItems = mutableListOf<PhotoFullItem>()

        val myFiles = preferences.myFilesListPref.value
        val myFilesList: MutableList<String> = ArrayList()
        // The preference stores names joined by ", ". For "a.jpg, , b.jpg", the blank middle entry
        // is skipped, and each name is kept only if its like status is true.
        for (myFile in myFiles.split(", ").toTypedArray()) {
            if (!myFile.isBlank() && preferences.photoLikeStatusPref.getValue(myFile))
                myFilesList.add(myFile)
        }
        for (myFileName in myFilesList)
            favoritesPhotoItems.add(
                PhotoFullItem(activity, itemWidth, spanCount, myFileName, preferences, false
                ) { })

        for (pojo in ServerData.items) {
            // Every server item id needs an entry in itemLikeStatus; a missing one makes the !!
            // throw.
            if (ServerData.itemLikeStatus[pojo.id]!!) {
                favoritesServerItems.add(ServerItem(pojo, activity, itemWidth, spanCount))
            }
        }

        if (favoritesPhotoItems.isNotEmpty())
            section.addAll(favoritesPhotoItems)
        if (favoritesServerItems.isNotEmpty())
            section.addAll(favoritesServerItems)

        if (favoritesPhotoItems.isEmpty() && favoritesServerItems.isEmpty()) {
            section.add(FavoriteEmptyItem())
        }
    }

    private fun postPremiumBannerUpdate() {
        // Posting to the UI thread lets callers such as the event-bus handler request a refresh
        // without knowing which thread they run on.
        activity.runOnUiThread { this.updatePremiumBanner() }
    }

    private fun updatePremiumBanner() {
        // Once the view is destroyed, the binding can no longer be read, so the refresh is
        // skipped.
        if (view == null) return
        val state = BillingManager.Companion.state
        // A state of 0 or 1 hides the banner, 2 shows the member text and 3 shows the offer with
        // the store price; any other value leaves the banner as it is.
        if (state == 0 || state == 1) {
            binding.menuItems.premiumNav.visibility = View.GONE
        } else if (state == 2) {
            binding.menuItems.premiumNav.visibility = View.VISIBLE
            binding.menuItems.premiumNav.setTexts("Premium Member", "You are a premium", "member")
        } else if (state == 3) {
            binding.menuItems.premiumNav.visibility = View.VISIBLE
            binding.menuItems.premiumNav.setTexts("Become Premium", "Unlock wallpapers", "forever for ${BillingManager.Companion.getInstance(activity.applicationContext).priceForeverStore.value}")
        }
    }

    /**
     * The press animation starts in onStart, and the action runs only in onEnd, after the
     * animation finishes. crossinline is needed because the lambda is called from inside the
     * listener object.
     */
    private inline fun bindImageButton(view: ImageButtonView, crossinline action: () -> Unit) {
        view.setAnimationListener(object : ImageButtonView.AnimationListener {
            override fun onEnd() {
                action()
            }

            override fun onStart() {
                view.animatePress()
            }
        })
    }

    /**
     * action runs when the item is pressed (used to start its animation), and second runs when the
     * click completes.
     */
    private inline fun bindNavItem(
        view: NavItemView,
        crossinline action: () -> Unit,
        crossinline second: () -> Unit
    ) {
        view.setNavItemListener(object : NavItemView.NavItemListener {
            override fun onPressed() {
                action()
            }

            override fun onClicked() {
                second.invoke()
            }
        })
    }

    /**
     * Same pairing as bindNavItem, for the premium entry's own listener type.
     */
    private inline fun bindPremiumNavItem(
        view: PremiumNavItemView,
        crossinline action: () -> Unit,
        crossinline second: () -> Unit
    ) {
        view.setNavItemListener(object : PremiumNavItemView.PremiumNavItemListener {
            override fun onPressed() {
                action.invoke()
            }

            override fun onClicked() {
                second.invoke()
            }
        })
    }

    private fun setupNavItems() {
        // noNavItemAnimating checks this list so only one entry animates at a time. The rate entry
        // is in it only while it is visible, and the premium entry's press reads the list but is
        // never added to it.
        val navItems = ArrayList<NavItemView>()
        navItems.add(binding.menuItems.backNav)
        navItems.add(binding.menuItems.infoNav)
        navItems.add(binding.menuItems.moreNav)
        navItems.add(binding.menuItems.shareNav)
        if (!ServerData.rateUsClicked.v) navItems.add(binding.menuItems.rateNav)

        val navBack = binding.menuItems.backNav
        bindNavItem(navBack, {
            if (noNavItemAnimating(navItems))
                binding.menuItems.backNav.animatePress()
        }) {
            // The back entry only closes the drawer; it never leaves the screen.
            if (drawerOpen) {
                drawerLayout?.closeDrawer(Gravity.START)
            }
        }

        val navInfo = binding.menuItems.infoNav
        bindNavItem(
            navInfo,
            {
                if (noNavItemAnimating(navItems)) {
                    binding.menuItems.infoNav.animatePress()
                }
            }) {
            // When InfoDialog runs its callback, the rate entry is hidden and dropped from the
            // animation check.
            InfoDialog().show(activity) {
                binding.menuItems.rateNav.visibility = View.GONE
                navItems.remove(binding.menuItems.rateNav)
            }
        }

        val navMore = binding.menuItems.moreNav
        bindNavItem(
            navMore,
            {
                if (noNavItemAnimating(navItems)) {
                    binding.menuItems.moreNav.animatePress()
                }
            }) {
            // A null store name means the control data has not loaded, so the user gets a toast
            // instead of a link.
            val storeName = ServerData.controlPojo?.storeName
            if (storeName == null) {
                ToastHelper.makeText(
                    activity.applicationContext,
                    "No internet, try again",
                    Toast.LENGTH_LONG
                ).show()
            } else {
                try {
                    val i = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://search?q=pub:$storeName")
                    )
                    i.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(i)
                } catch (e: ActivityNotFoundException) {
                    UrlOpener.open(
                        activity,
                        "https://play.google.com/store/apps/developer?id=$storeName"
                    )
                }
            }
        }


        val navShare = binding.menuItems.shareNav
        bindNavItem(navShare, {
            if (noNavItemAnimating(navItems))
                binding.menuItems.shareNav.animatePress()
        }) {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(
                Intent.EXTRA_TEXT,
                (("https://play.google.com/store/apps/details?id="
                        ) + activity.applicationContext.packageName)
            )
            // Any failure to start the chooser is recorded and reported to the user with a toast
            // rather than thrown.
            try {
                startActivity(Intent.createChooser(intent, "Share this app with your friends..."))
            } catch (ex: Exception) {
                FirebaseCrashlytics.getInstance().recordException(ex)
                ToastHelper.makeText(
                    activity,
                    "We found no apps on your phone to handle sharing functionality!",
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        // The rate entry gets a listener only while rating has not been done; otherwise it is
        // hidden for this setup.
        if (!ServerData.rateUsClicked.v) {
            val navRateUs = binding.menuItems.rateNav
            bindNavItem(navRateUs, {
                if (noNavItemAnimating(navItems))
                    binding.menuItems.rateNav.animatePress()
            }) {
                // The first callback hides the rate entry and removes it from the animation check;
                // the second callback does nothing.
                DialogRateUS().createDialog(activity, "Back", {
                    binding.menuItems.rateNav.visibility = View.GONE
                    navItems.remove(binding.menuItems.rateNav)
                }) { }
            }
        } else
            binding.menuItems.rateNav.visibility = View.GONE

        // Sets the banner once at setup; later refreshes come from the drawer opening and from
        // billing events.
        postPremiumBannerUpdate()
        val navPremium = binding.menuItems.premiumNav
        bindPremiumNavItem(
            navPremium, {
            if (noNavItemAnimating(navItems))
                binding.menuItems.premiumNav.animatePress()
        },
            {
                // A premium click does something only when isPending() is true, in which case it
                // shows the ad dialog.
                if (BillingManager.Companion.isPending())
                    AdDialog().show(activity, this)
            })

        // The drawer is looked up in the activity, not the fragment's view. If none is found, the
        // menu button and the back handling have nothing to open or close.
        drawerLayout = activity.findViewById(R.id.drawer_layout)
        // drawerOpen mirrors the drawer state, and the menu and back handlers read it. Opening the
        // drawer also refreshes the banner. A rerun replaces the listener instead of adding one.
        drawerLayout?.setDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
            override fun onDrawerOpened(drawerView: View) {
                postPremiumBannerUpdate()
                drawerOpen = true
            }
            override fun onDrawerClosed(drawerView: View) {
                drawerOpen = false
            }
            override fun onDrawerStateChanged(newState: Int) {}
        })

        val navToolbar = binding.mainToolbar
        bindImageButton(navToolbar.moreMain) {
            MoreDialog().show(activity)
        }
    }

    // true when none of the nav items is currently animating
    private fun noNavItemAnimating(navItems: ArrayList<NavItemView>): Boolean {
        // Stops at the first animating item; an empty list yields true.
        var result = true
        val n = navItems.size
        for (i in 0 until n) {
            if (navItems[i].isAnimating()) {
                result = false
                break
            }
        }
        return result
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = requireActivity()
        preferences = AppPrefs.Companion.getPrefs(activity.applicationContext)
        visible = true
        // tag!! requires the fragment to be added with a tag, or attaching throws.
        ScreenNavigator.setCurrentScreen(this.tag!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enterTransition = TransitionInflater.from(requireContext()).inflateTransition(R.transition.fade)
    }

    override fun onDestroyView() {
        // Disposing before super stops the handler from touching the binding once the view is
        // gone.
        disposable?.dispose()
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // When the fragment is shown again after being hidden, it marks itself visible and
        // current, records that the pictures were already shown, and lets the loader react if it
        // exists.
        if (!hidden) {
            visible = true
            ServerData.jsonStatus = ServerData.St.PicsAlreadyShown
            ScreenNavigator.setCurrentScreen(this.tag!!)
            if (picsLoader != null)
                picsLoader!!.onScreenShown()
        }
    }

    override fun onStart() {
        visible = true
        super.onStart()
    }

    override fun onStop() {
        visible = false
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The grid and drawer are built before the subscription, so handlers that use them find
        // them set up.
        setupRecycler()

        disposable = EventBus.forClass(String::class.java).subscribe(object : Consumer<String> {
            override fun accept(data: String) {
                // Events that arrive while the fragment is stopped or has no view are dropped and
                // not queued.
                if (visible && this@PicsScreenFragment.view != null) {
                    // "stopOtherItemsDownload" cancels every item's download. "myNoInternetRetry"
                    // swaps screens and rebuilds the grid. "myPicsScreenBack" closes the drawer,
                    // exits, or shows the main screen. "billingStateChange" refreshes the banner.
                    // Any other string is ignored.
                    when(data) {
                        "stopOtherItemsDownload" ->
                            items?.forEach { item -> item.cancelDownload() }
                        "myNoInternetRetry" -> {
                            // setupRecycler then rebuilds items and sets listeners again on the
                            // same views.
                            ScreenNavigator.switchScreen(activity, "picsScreenFrag", "noInternetFrag")
                            setupRecycler()
                        }
                        "myPicsScreenBack" -> {
                            if (drawerOpen) {
                                drawerLayout?.closeDrawer(Gravity.START)
                            } else if (BillingManager.Companion.isPurchased()) {
                                ServerData.appExit(activity)
                            } else ScreenNavigator.showScreen(activity, "mainScreenFrag", "picsScreenFrag")
                        }
                        "billingStateChange" -> postPremiumBannerUpdate()
                    }
                }
            }
        })
    }
}
