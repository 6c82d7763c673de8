/*
 * Runs the main screen: a three-page ViewPager (capture, card list, settings) with a start-edge
 * navigation drawer, plus handling of QR scan results. Presenters are built first with no view,
 * and then setupViewPager attaches the new fragments to them, so initPresenters must run before
 * it. The navTab field holds the selected tab; showTab moves the pager to it, recolors the drawer
 * entries, sets status bar flags and closes the drawer. Drawer motion and page changes become
 * CaptureState calls on the capture presenter, and these reach it only while page 0 is showing
 * unless forced. A scanned QR text is turned into a card and opened in EditCardActivity.
 */
package com.gardevia.zipcardscan.presentation.main

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.annotation.ColorInt
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.integration.android.IntentIntegrator
import com.gardevia.common.ColorResolver
import com.gardevia.common.ScreenUtils
import com.gardevia.common.collection.hide
import com.gardevia.common.collection.show
import com.gardevia.common.logException
import com.gardevia.prefs.SharedPrefsStore
import com.gardevia.common.showLongToast
import com.gardevia.common.showShortToast
import com.gardevia.ui.rating.RatingCallback
import com.gardevia.ui.rating.RatingDialogBuilder
import com.gardevia.zipcardscan.R
import com.gardevia.zipcardscan.core.ServiceProvider
import com.gardevia.zipcardscan.core.model.CardPhoto
import com.gardevia.zipcardscan.core.model.ImageFilter
import com.gardevia.zipcardscan.presentation.capture.CaptureContract
import com.gardevia.zipcardscan.presentation.capture.CaptureFragment
import com.gardevia.zipcardscan.presentation.capture.CapturePresenter
import com.gardevia.zipcardscan.presentation.cardlist.CardListContract
import com.gardevia.zipcardscan.presentation.cardlist.CardListFragment
import com.gardevia.zipcardscan.presentation.cardlist.CardListPresenter
import com.gardevia.zipcardscan.presentation.editcard.EditCardActivity
import com.gardevia.zipcardscan.presentation.qrshare.json.CardJsonConverter
import com.gardevia.zipcardscan.presentation.settings.SettingsContract
import com.gardevia.zipcardscan.presentation.settings.SettingsFragment
import com.gardevia.zipcardscan.presentation.settings.SettingsPresenterImpl
import com.gardevia.zipcardscan.presentation.widgets.FragmentListAdapter
import com.gardevia.zipcardscan.util.AppConfigFactory
import com.gardevia.zipcardscan.util.StaleCropCleaner
import com.gardevia.zipcardscan.analytics.AnalyticsEvents
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity(), View.OnClickListener, NavigationListener {

    // Created in initPresenters with a null view; each gets its fragment through attachView in
    // setupViewPager.
    private var capturePresenter: CaptureContract.CapturePresenter? = null
    private var cardListPresenter: CardListContract.Presenter? = null
    private var settingsPresenter: SettingsContract.SettingsContractPresenter? = null
    // Holds the rating dialog while it can still be shown; set to null once the user rates, so
    // onPause stops dismissing it.
    private var activeDialog: RatingDialogBuilder? = null
    private var viewPager: ViewPager? = null
    private var pagerAdapter: FragmentListAdapter? = null
    // Starts as SCAN, which is why setupNavigation must call showTab with force, since otherwise
    // the equal tab would return early and skip the pager, colors and flags.
    private var navTab: NavTab = NavTab.SCAN

    // <editor-fold desc="Methods for activity step">

    override fun onCreate(savedInstanceState: Bundle?) {
        // Navigation, presenters and the pager with new fragments are built on every creation, so
        // after recreation nothing of the earlier screen (its fragments, page or drawer) is
        // restored over them.
        savedInstanceState?.clear()
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_main)
        setupNavigation()
        // AppConfigFactory may return no dialog; in that case the callback setup below is skipped
        // and activeDialog stays null.
        val ratingDialog = AppConfigFactory.buildRatingDialogOrNull(this)
        activeDialog = ratingDialog
        ratingDialog?.let {
            it.setCallback(object : RatingCallback {
                override fun onRate() {
                    activeDialog = null
                }
            })
        }
        // Must follow setContentView, because it reads the first child of the content view that
        // the layout creates.
        setupWindowInsets()
        window.setBackgroundDrawableResource(R.color.black)
    }

    override fun onPause() {
        super.onPause()
        // Dismissed on every pause while a dialog is pending, so it does not stay tied to a paused
        // window.
        activeDialog?.dismissRate()
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, including the first one after onCreate.
        StaleCropCleaner.removeStaleCrops(applicationContext)
    }

    companion object {
        /**
         * Runs when the MainActivity class is initialized, so the native library is loaded before
         * any instance code, such as the capture use cases, runs.
         */
        init {
            System.loadLibrary("opencv_java3")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Returns null for request codes that are not from the scanner integration; those results
        // go to super below.
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            val scanResult = result.contents
            // contents is null when the scan returns no text, for example when it is cancelled,
            // and then nothing happens.
            scanResult?.let {
                val card = CardJsonConverter().fromJson(it)
                // A null card means the scanned text could not be parsed into a card, so the user
                // only sees a toast.
                if (card == null) {
                    this@MainActivity.showLongToast(getString(R.string.invalid_qr))
                } else {
                    val cardImage = card.image
                    val cardPhoto = CardPhoto()
                    // A card without an image gives an empty path and a filter parsed from an
                    // empty string.
                    cardPhoto.path = cardImage?.url ?: ""
                    cardPhoto.filter = ImageFilter.parse(cardImage?.filter ?: "")
                    EditCardActivity.start(this@MainActivity, -1, cardPhoto, card.toCardFields())
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
    // </editor-fold>

    private fun setupNavigation() {
        initPresenters()
        setupDrawer()
        nav_scan.setOnClickListener(this)
        nav_list.setOnClickListener(this)
        nav_settings.setOnClickListener(this)
        nav_close.setOnClickListener(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Pushes the drawer content below the status bar, because on Lollipop and later the
            // window draws behind it.
            nav_container.setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, 0)
        }
        setupViewPager()
        // Forced because navTab already equals SCAN here.
        showTab(NavTab.SCAN, true)
    }

    private fun setupDrawer() {
        drawer_layout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {
                // Any movement, whether settling or dragging, in either direction reports
                // NAVIGATION_OPEN; FOCUSED is sent only once the drawer is idle and closed.
                when (newState) {
                    DrawerLayout.STATE_IDLE -> {
                        if (drawer_layout.isDrawerOpen(Gravity.START)) {
                            applyCaptureState(CaptureState.NAVIGATION_OPEN)
                        } else {
                            applyCaptureState(CaptureState.FOCUSED)
                        }
                    }
                    DrawerLayout.STATE_SETTLING -> {
                        applyCaptureState(CaptureState.NAVIGATION_OPEN)
                    }
                    DrawerLayout.STATE_DRAGGING -> {
                        applyCaptureState(CaptureState.NAVIGATION_OPEN)
                    }
                }
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            // Scrolls the apps list back to its top and restores the status bar flags for the
            // current tab, which onDrawerOpened had cleared.
            override fun onDrawerClosed(drawerView: View) {
                applyCaptureState(CaptureState.FOCUSED)
                muo_apps_list.scrollToTop()
                updateSystemUiVisibility()
            }

            override fun onDrawerOpened(drawerView: View) {
                applyCaptureState(CaptureState.NAVIGATION_OPEN)
                clearSystemUiFlags()
            }
        })
    }

    private fun initPresenters() {
        // Each presenter gets this activity as its last argument, which is how openMenu and
        // openAddNewCard reach it.
        capturePresenter = CapturePresenter(null,
                ServiceProvider.provideDetectionUseCase(),
                SharedPrefsStore.getOrCreate(applicationContext),
                ServiceProvider.provideTempPhotoUseCase(applicationContext),
                ServiceProvider.provideGalleryUseCase(applicationContext),
                ServiceProvider.provideDetectFieldsUseCase(applicationContext),
                this)
        cardListPresenter = CardListPresenter(null, ServiceProvider.provideCardListUseCase(applicationContext), this)
        settingsPresenter = SettingsPresenterImpl(null, this)
    }

    private fun setupViewPager() {
        // The three fragments are attached to their presenters before they go into the adapter, so
        // each presenter has its view before the pager creates the pages.
        viewPager = findViewById<ViewPager>(R.id.main_view_pager)
        val captureFragment = CaptureFragment()
        capturePresenter?.attachView(captureFragment)
        val cardsFragment = CardListFragment()
        cardListPresenter?.attachView(cardsFragment)
        val settingsFragment = SettingsFragment()
        settingsPresenter?.attachView(settingsFragment)
        val fragments: ArrayList<Fragment> = arrayListOf(captureFragment, cardsFragment, settingsFragment)
        pagerAdapter = FragmentListAdapter(supportFragmentManager, fragments)
        viewPager?.adapter = pagerAdapter
        // With three pages, a limit of 3 keeps every page alive from any position, so no fragment
        // is destroyed when it scrolls out of view.
        viewPager?.offscreenPageLimit = 3
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Fires on both swipes and showTab. Pages 1 and 2 pass force because currentItem is no
            // longer 0, so applyCaptureState would otherwise drop GONE.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        applyCaptureState(CaptureState.FOCUSED)
                    }
                    1,
                    2 -> {
                        applyCaptureState(CaptureState.GONE, true)
                    }
                }

            }
        })
    }

    private fun setupWindowInsets() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Turn off fitsSystemWindows on the content root and its direct children
            applyFitsSystemWindows(findViewById<ViewGroup>(android.R.id.content).getChildAt(0), false, true)
        }
    }

    // On KitKat only the translucent status flag is set. On Lollipop and later the layout goes
    // under the status bar, the translucent flag is cleared again, and the bar is drawn in the
    // given color. Below KitKat nothing changes.
    private fun setStatusBarColor(@ColorInt statusBarColor: Int) {
        val win = window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            win.attributes.systemUiVisibility = win.attributes.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            win.statusBarColor = statusBarColor
        }
    }

    // Goes one level deep only: the view and its direct children are set, and grandchildren keep
    // their own value. A null view is ignored.
    private fun applyFitsSystemWindows(view: View?, fitSystemWindows: Boolean, recursive: Boolean) {
        if (view == null) {
            return
        }
        view.fitsSystemWindows = fitSystemWindows
        if (recursive && view is ViewGroup) {
            val childCount = view.childCount
            for (i in 0 until childCount) {
                view.getChildAt(i).fitsSystemWindows = fitSystemWindows
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The range covers KITKAT and KITKAT_WATCH, so the status bar color is set below KitKat
        // (where it has no effect) and from Lollipop on.
        if (Build.VERSION.SDK_INT !in Build.VERSION_CODES.KITKAT..Build.VERSION_CODES.KITKAT_WATCH) {
            val statusBarColor = ColorResolver.resolveColor(this, R.color.transparent_status_bar)
            setStatusBarColor(statusBarColor)
        }
    }

    private fun clearSystemUiFlags() {
        try {
            // Zero drops every system UI flag, including the light status bar set for the list and
            // settings tabs, while the drawer is open. Failures are logged, not thrown.
            window.decorView.systemUiVisibility = 0
        } catch (e: Exception) {
            e.logException()
        }
    }

    private fun updateSystemUiVisibility() {
        try {
            // The light status bar flag exists only from Marshmallow on, so older versions keep
            // their flags as they are.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // For example, LIST gives SYSTEM_UI_FLAG_LIGHT_STATUS_BAR for dark status icons,
                // and SCAN gives 0.
                val systemUiFlags = when (navTab) {
                    NavTab.SCAN -> {
                        0
                    }
                    NavTab.LIST,
                    NavTab.SETTINGS -> {
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                }
                window.decorView.systemUiVisibility = systemUiFlags
            }
        } catch (e: Exception) {
            e.logException()
        }
    }

    override fun onClick(v: View?) {
        // Compares the clicked view with the synthetic view properties. Clicks on any other view
        // do nothing.
        when (v) {
            nav_scan -> showTab(NavTab.SCAN)
            nav_list -> showTab(NavTab.LIST)
            nav_settings -> showTab(NavTab.SETTINGS)
            nav_close -> {
                closeDrawerDelayed()
            }
        }
    }

    // <editor-fold desc="Navigation">

    override fun openMenu() {
        // Called through NavigationListener by a presenter that was given this activity.
        openDrawer()
    }

    override fun openAddNewCard() {
        showTab(NavTab.SCAN)
    }

    private fun applyCaptureState(captureState: CaptureState, force: Boolean = false) {
        // For example, a drawer opened while the card list shows has currentItem 1, so the capture
        // presenter is not told unless force is set.
        if (viewPager?.currentItem == 0 || force) {
            capturePresenter?.onPanelStateChanged(captureState)
        }
    }

    private fun closeDrawerDelayed(delay: Long = 0) {
        // The Handler is made on the calling thread, here the UI thread, so even with delay 0 the
        // close runs after the current event, once showTab has finished its updates.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                val drawer = drawer_layout
                drawer.closeDrawer(Gravity.START)
            }
        }, delay)
    }

    private fun openDrawer() {
        val drawer = drawer_layout
        drawer.openDrawer(Gravity.START)
    }

    override fun onBackPressed() {
        val drawer = drawer_layout
        // Back first closes an open drawer, then returns from any other tab to SCAN, and only on
        // SCAN with the drawer closed uses the default back handling.
        when {
            drawer.isDrawerOpen(Gravity.START) -> closeDrawerDelayed()
            navTab != NavTab.SCAN -> showTab(NavTab.SCAN)
            else -> super.onBackPressed()
        }
    }

    private fun showTab(tab: NavTab, force: Boolean = false) {
        try {
            // Choosing the tab already shown only closes the drawer, with no analytics event and
            // no page change.
            if (navTab == tab && !force) {
                closeDrawerDelayed()
                return
            }

            AnalyticsEvents.MenuEvent.log(tab)

            navTab = tab
            viewPager?.currentItem = when (tab) {
                NavTab.SCAN -> 0
                NavTab.LIST -> {
                    // Choosing LIST also asks the card list presenter to scroll its list to the
                    // top.
                    cardListPresenter?.onScrollToTopClick()
                    1
                }
                NavTab.SETTINGS -> 2
            }

        } catch (e: Exception) {
            // After an exception the toast is shown and the colors, flags and drawer close below
            // still run, using whatever navTab holds by then.
            this@MainActivity.showShortToast("Navigation error...\nPlease restart the app.")
            e.logException()
        }

        updateNavColors()
        updateSystemUiVisibility()
        closeDrawerDelayed()
    }

    private fun updateNavColors() {
        // All entries are first reset to the default look, and then only the selected tab is
        // highlighted, so no earlier highlight is left behind.
        val defaultColor = ColorResolver.resolveColor(this, R.color.white)
        val navigationTexts: Array<TextView> = arrayOf(nav_scan, nav_list, nav_settings)
        val navigationIcons: Array<ImageView> = arrayOf(nav_scan_icon, nav_list_icon, nav_settings_icon)
        val selectedMarkers: Array<View> = arrayOf(nav_list_selected, nav_scan_selected, nav_settings_selected)
        val arrowIcons: Array<View> = arrayOf(nav_list_arrow, nav_scan_arrow, nav_settings_arrow)
        applyNavColors(navigationTexts, navigationIcons, selectedMarkers, arrowIcons, defaultColor)

        // All labels are re-enabled here, and the selected one is disabled again below, so a
        // disabled label cannot be clicked.
        nav_scan.isEnabled = true
        nav_list.isEnabled = true
        nav_settings.isEnabled = true

        val highlightColor = ColorResolver.resolveColor(this, R.color.nav_active)
        val accentColor = ColorResolver.resolveColor(this, R.color.blue)
        when (navTab) {
            NavTab.SCAN -> {
                val scanLabel = nav_scan
                scanLabel.setTextColor(highlightColor)
                scanLabel.isEnabled = false
                val scanIcon = nav_scan_icon
                scanIcon.setColorFilter(accentColor)
                // Undoes the 0.7 alpha and the default tint that applyNavColors gave every icon.
                scanIcon.alpha = 1F
                val scanArrow = nav_scan_arrow
                scanArrow.hide()
                val scanMarker = nav_scan_selected
                scanMarker.show()
            }
            NavTab.LIST -> {
                val listLabel = nav_list
                listLabel.setTextColor(highlightColor)
                listLabel.isEnabled = false
                val listIcon = nav_list_icon
                listIcon.setColorFilter(accentColor)
                listIcon.alpha = 1F
                val listArrow = nav_list_arrow
                listArrow.hide()
                val listMarker = nav_list_selected
                listMarker.show()
            }
            NavTab.SETTINGS -> {
                val settingsLabel = nav_settings
                settingsLabel.setTextColor(highlightColor)
                settingsLabel.isEnabled = false
                val settingsIcon = nav_settings_icon
                settingsIcon.setColorFilter(accentColor)
                settingsIcon.alpha = 1F
                val settingsArrow = nav_settings_arrow
                settingsArrow.hide()
                val settingsMarker = nav_settings_selected
                settingsMarker.show()
            }
        }
    }

    // Each array is handled as a whole, so the order of views in an array does not change the
    // result. Texts and icons take the given color, icons are dimmed to 0.7 alpha, markers are
    // hidden and arrows shown.
    private fun applyNavColors(navigationTexts: Array<TextView>, navigationIcons: Array<ImageView>,
                               selectedMarkers: Array<View>, arrowIcons: Array<View>, color: Int) {
        for (text in navigationTexts) {
            text.setTextColor(color)
        }
        for (icon in navigationIcons) {
            icon.alpha = 0.7F
            icon.setColorFilter(color)
        }
        for (marker in selectedMarkers) {
            marker.hide()
        }
        for (arrow in arrowIcons) {
            arrow.show()
        }
    }

    // </editor-fold>
}
