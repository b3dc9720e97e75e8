/*
 * Hosts the main screen: a title bar with a drawer and search entry, a bottom indicator, and one
 * fragment per entry in tabIds, switched by hiding and showing rather than replacing. onCreate
 * builds the views and adds every tab fragment, capped at STARTED, in one commitNow transaction,
 * then picks a default tab. jumpToTabWithId is the single path that changes the visible tab and
 * raises the chosen fragment to RESUMED; indicator clicks, deep links and bus events all funnel
 * into it. currentTabIndex is the shared state that decides whether a jump switches tabs or only
 * refreshes the current one. Back presses go through a quit-ad controller and a two-press exit
 * window.
 */
package com.bratelio.sticker.moudle.main

import analytics.Analytics
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import anim.AnimHelper
import app.deeplink.BaseStickerActivity
import sticker.base.StickerAssets
import app.sticker.ThreadUtils
import com.wastickerkit.keyboard.R
import com.bratelio.sticker.base.SuperManActivity
import com.bratelio.sticker.moudle.search.SearchActivity
import com.bratelio.sticker.utils.extensions.mixinRxBus
import com.bratelio.sticker.utils.extensions.setGoneIf
import com.bratelio.sticker.widgets.MainPagerIndicator
import db.AppContext
import app.config.ConfigLoader
import databinding.ActivityMainBinding
import events.EventBus
import events.EventMessage
import base.BaseFragment
import app.helpers.LocalStickerHelper
import app.helpers.ShowCounter
import app.helpers.TelegramHelper
import app.helpers.WhatsAppHelper
import app.calronia.QuitAdController
import home.TabController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import app.packs.MainPackFragment
import listeners.PackPageListener
import app.sticker3.StickerPrefs
import app.stickerlist.StickerListFragment3
import storage.KeyValueStore
import titlebar.TitleBar
import app.sticker.DebugUtils
import text.StringUtils
import app.sticker.ToastUtils

class MainActivity : BaseStickerActivity() {

    companion object

    private lateinit var binding: ActivityMainBinding

    private var tabController: TabController? = null
    private var pageController: QuitAdController? = null
    /**
     * Is 0 or 1: it is only incremented from 0, and any press while it is nonzero exits.
     */
    private var exitPressCount = 0

    /**
     * Created lazily by updateTenorIcon the first time a tab is switched to, and kept on the title
     * bar afterwards.
     */
    private var tenorIconButton: TitleBar.IconAction? = null

    /**
     * Positions in this list are used as indicator positions and as currentTabIndex. These are
     * the containers setupTabs builds (StickerAssets.CONTENT_IDS are the style home's).
     */
    private val tabIds = intArrayOf(R.id.pack_list_content, R.id.personal_content)

    /**
     * Indicator positions map straight onto tabIds because setupTabs adds indicator tabs in the
     * same order; reselecting the current item does nothing here.
     */
    private val indicatorListener = object : MainPagerIndicator.OnIndicatorClickListener {
        override fun onItemReselected(view: View, index: Int) {
        }

        override fun onItemClick(view: View, index: Int) {
            jumpToTab(tabIds[index])
        }
    }

    /**
     * Index into tabIds of the visible tab; -1 until the first jump, so the first call to
     * jumpToTabWithId always takes the switching path instead of the refresh-only path.
     */
    private var currentTabIndex = -1
    /**
     * Fragments added by setupTabs, kept so releaseTabs can remove exactly those in one
     * transaction.
     */
    private val attachedFragments = mutableSetOf<BaseFragment>()

    //------------------------------------------------------------------------
    //------------------------------Deep Linking------------------------------
    //------------------------------------------------------------------------

    private fun handleIntentDeepLink(intent: Intent?) {
        try {
            // Only a Uri stored under the deep_link extra is acted on; a missing extra, a null
            // intent or another Parcelable type returns quietly.
            val link = intent?.getParcelableExtra<Parcelable>("deep_link") as? Uri ?: return
            handleDeepLink(link)
        } catch (e: Exception) {
            Logger.error("MainActivity", e)
        }
    }

    private fun handleDeepLink(link: Uri) {
        try {
            // Accepts paths of the form /m/<target>, for example /m/pack?tab=x, which yields param
            // "pack" and subTabParam "x"; anything shorter or with another first segment is
            // ignored.
            if (link.pathSegments.size < 2 || !StringUtils.isEqual(link.pathSegments[0], "m")) {
                return
            }
            // Clearing the activity intent keeps the next onResume, which reads intent again, from
            // handling the same link a second time.
            setIntent(null)
            val param = link.pathSegments[1]
            val subTabParam = link.getQueryParameter("tab")

            // Unknown targets fall through without action; targets whose container id is not in
            // tabIds reach jumpToTabWithId and are dropped there.
            when (param) {
                "sticker" -> {
                    jumpToTabWithTag(R.id.personal_content, subTabParam)
                }
                "pack" -> {
                    jumpToTabWithTag(R.id.pack_list_content, subTabParam)
                }
                "make" -> {
                    jumpToTabWithTag(R.id.maker_content, subTabParam)
                }
                "mine" -> {
                    jumpToTabWithTag(R.id.mine_content, subTabParam)
                }
                "message" -> {
                    jumpToTabWithTag(R.id.msg_content, subTabParam)
                }
            }
        } catch (t: Throwable) {
            Logger.error("MainActivity", t)
        }
    }

    private fun restoreDefaultTab() {
        val isNewUser = StickerPrefs.isFirstIn()

        // first into
        if (isNewUser) {
            // A first launch shows the hint dot on the stickers tab before the default tab is
            // chosen.
            notifyTab(R.id.personal_content, true)
        }

        // The config returns a tag for the start tab, given whether this is a first launch;
        // tabForTag maps "pack" to the pack list and every other tag to the stickers tab, and
        // immediately=true makes the jump commit synchronously and reveal the content container
        // hidden in setupTabs.
        ConfigLoader.getInstance().getEntranceTarget(isNewUser, "main", "sticker")!!.also {
            jumpToTabWithId(tabForTag(it), null, true)
        }
    }

    private fun setupTabs() {
        // Content stays invisible until the first immediate jump commits, so all tabs are never
        // seen stacked before one is chosen.
        binding.contentContainer.visibility = View.INVISIBLE
        binding.mainIndicator.setIndicatorClickListener(indicatorListener)

        // Create fragments for all tab
        val transaction = supportFragmentManager.beginTransaction()
        // Each matched id adds an indicator tab in tabIds order and a fragment into the container
        // with that id.
        tabIds.forEach { id ->
            var fragment: BaseFragment? = null
            when (id) {
                R.id.maker_content -> {
                    binding.mainIndicator.addCenterTab(R.drawable.icon_maker, 0, false)
                    binding.makerButton.visibility = View.VISIBLE
                    binding.makerBackground.visibility = View.VISIBLE
                }
                R.id.pack_list_content -> {
                    binding.mainIndicator.addTab(R.drawable.nav_pack_list_btn, R.string.main_home)
                    fragment = MainPackFragment()
                    (fragment as MainPackFragment).setBannerListener {
                        jumpToTab(R.id.animate_content)
                    }
                    fragment.setTitle(getString(R.string.main_home))
                }
                R.id.personal_content -> {
                    binding.mainIndicator.addTab(R.drawable.nav_discover_btn, R.string.main_stickers)
                    fragment = StickerListFragment3()
                    fragment.setTitle(getString(R.string.main_stickers))
                }
            }

            fragment?.let {
                attachedFragments.add(it)
                transaction.replace(id, it)
                // Every tab starts capped at STARTED; only the tab chosen by jumpToTabWithId is
                // lifted to RESUMED.
                transaction.setMaxLifecycle(it, Lifecycle.State.STARTED)
            }
        }
        // commitNow so the fragments can be found by container id when restoreDefaultTab schedules
        // its jump.
        transaction.commitNow()
        restoreDefaultTab()
    }

    private fun setupTitleBar() {
        var actionIcon: TitleBar.IconAction? = null
        // The action icon only exists in debug mode; otherwise setAction receives null.
        if (DebugUtils.isDebugMode()) {
            actionIcon = TitleBar.IconAction(this, R.drawable.super_icon)
            actionIcon.setOnClickListener {
                startActivity(Intent(this, SuperManActivity::class.java))
            }
        }

        val CustomTitleBar =
            TitleBar.Config.Builder()
                .setBackgroundColor(ContextCompat.getColor(this, R.color.titlebar_bg))
                .setTitleColor(ContextCompat.getColor(this, R.color.titlebar_title_color))
                .setAction(actionIcon)
                .setNavigationClickListener {
                    Analytics.logEvent("Main_Menu_Drawer_Click")
                    binding.drawerLayout?.openDrawer(Gravity.START)
                }
                .setNavigationVisible(true)
                .build()

        binding.titleBar.run {
            setConfig(CustomTitleBar)
            applyConfig()
            setTitle(getString(R.string.main_home))
        }
        binding.searchBar.setOnClickListener {
            this.openSearch()
        }
    }

    private fun initViews() {
        setupTitleBar()
        setupTabs()
    }

    private fun notifyChatAddSticker() {
        // Moves to the stickers tab; the launch waits until the activity is resumed so the
        // fragment transaction is not attempted while in the background.
        val msgTabIndex = indexOfTab(R.id.personal_content)
        if (msgTabIndex == -1) return
        lifecycleScope.launchWhenResumed {
            jumpToTab(tabIds[msgTabIndex])
        }
    }

    private fun updateTenorIcon(tabId: Int) {
        // The icon is added to the title bar once and afterwards only toggled: visible for
        // animate_content, gone for every other tab.
        if (tenorIconButton == null) {
            tenorIconButton = TitleBar.IconAction(this, R.drawable.tenor_icon)
            binding.titleBar.addAction(tenorIconButton)
        }
        tenorIconButton?.getView()?.run {
            setGoneIf(tabId != R.id.animate_content)
        }
    }

    private fun updateTitleForFragment(fragment: Fragment) {
        if (fragment !is BaseFragment) {
            return
        }
        // An empty title falls back to the app name.
        val title = fragment.getTitle()

        //for the stickers title
        binding.titleBar.setTitle(
            if (StringUtils.isEmpty(title)) getString(R.string.app_name)
            else title
        )

        // The search bar replaces the title bar only for StickerListFragment3 and only when config
        // enables main search; INVISIBLE rather than GONE keeps the hidden view's space reserved.
        val searchEnabled = fragment is StickerListFragment3 && ConfigLoader.getInstance().isMainSearchEnabled()

        binding.titleBar.visibility = if (searchEnabled) View.INVISIBLE else View.VISIBLE
        binding.searchBar.visibility = if (searchEnabled) View.VISIBLE else View.INVISIBLE
    }

    private fun openSearch() {
        Analytics.logEvent("Main_Menu_Search_Clicked")
        SearchActivity.start(this, "Main", "")
    }

    /**
     * Linear search returning -1 when the id is not one of tabIds.
     */
    private fun indexOfTab(tabId: Int): Int {
        for (i in tabIds.indices) {
            if (tabIds[i] == tabId) return i
        }
        return -1
    }

    /**
     * Controllers are released before the fragments are removed; attachedFragments is cleared
     * afterwards so a later call has nothing left to remove.
     */
    override fun releaseTabs() {
        super.releaseTabs()
        tabController?.release()
        pageController?.release()

        // notify fragment to release resource
        val transaction = supportFragmentManager.beginTransaction()
        attachedFragments.forEach { fragment ->
            transaction.remove(fragment)
        }
        transaction.commitNow()
        attachedFragments.clear()
    }

    //------------------------------------------------------------------------

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards each result to every fragment currently in the manager, visible or hidden.
        supportFragmentManager.fragments.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        if (isFinishing) return

        if (exitPressCount > 0) {
            Analytics.logEvent("Main_Exited")
            finish()
            return
        }

        // If the quit ad is shown, this press is consumed without starting the exit window.
        if (pageController!!.showQuitAd()) return

        exitPressCount++
        ToastUtils.showShort(AppContext.get(), "Press once again to exit")
        // After 2000 ms the counter drops back to 0, so a second press exits only if it lands
        // within that window.
        ThreadUtils.postDelayed({ exitPressCount = 0 }, 2000)
    }

    //------------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        StickerPrefs.markLaunch()
        applyWindowStyle(false)

        // Controllers are created before initViews because the tab jump that initViews schedules
        // dereferences tabController with !!.
        tabController = TabController(this)
        pageController = QuitAdController(this)
        initViews()
        subscribeNewSticker()

        tabController!!.apply {
            attach()
        }

        // Reporting and the open event run on a background dispatcher, off the main thread.
        lifecycleScope.launch(Dispatchers.Default) {
            WhatsAppHelper.reportExistingPacks()
            TelegramHelper.reportInstalledTelegram()

            Analytics.logEvent("Main_Open")
        }

        ShowCounter.resetCounts()
    }

    override fun onDestroy() {
        super.onDestroy()
        pageController = null
        tabController = null
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        binding.drawerLayout.closeDrawers()
        pageController?.dismissQuitViews()
    }

    override fun onResume() {
        super.onResume()
        DebugUtils.noop()
        // Badges and the tab controller are refreshed on every resume, since state may change
        // while another screen is in front.
        notifyNewSticker()
        notifyNewTipState()
        tabController!!.refresh()

        // A deep link in the intent is handled before the controller sees the same intent.
        handleIntentDeepLink(intent)
        val currentIntent = intent
        tabController!!.handleIntent(currentIntent)
        // An intent with enable_ad false skips the quit-ad preload for this resume only; the extra
        // is set back to true so the next resume preloads again.
        if (currentIntent != null && !currentIntent.getBooleanExtra("enable_ad", true)) {
            currentIntent.putExtra("enable_ad", true)
            return
        }
        pageController!!.preloadQuitAd()
    }

    private fun notifyNewSticker() = lifecycleScope.launch(Dispatchers.Main) {
        binding.newStickerDot.visibility =
            if (LocalStickerHelper.hasNewSticker()) View.VISIBLE else View.INVISIBLE
    }

    private fun notifyTab(tabId: Int, show: Boolean) = lifecycleScope.launch(Dispatchers.Main) {
        // falls back to the last tab when the id is not found
        var i = 0
        for (index in tabIds.indices) {
            i = index
            if (tabId == tabIds[index]) break
        }
        // Assumes indicator children follow tabIds order; a missing child or one without a hint
        // view leaves nothing changed.
        val tab = binding.mainIndicator.getChildAt(i)
        tab?.findViewById<View>(R.id.hint)?.let { hint ->
            hint.setGoneIf(!show)
            return@launch
        }
    }

    private fun refreshPersonalTab(tabId: Int) {
        // Selecting the stickers tab clears its hint dot, the one restoreDefaultTab shows on a
        // first launch.
        if (tabId != R.id.personal_content) return
        notifyTab(tabId, false)
    }

    private fun tabForTag(tag: String): Int {
        return when {
            StringUtils.isEqual(tag, "pack") -> R.id.pack_list_content
            else -> R.id.personal_content
        }
    }

    private fun subscribeNewSticker() {
        mixinRxBus {
            // The event type picks the action: 400004 moves to the stickers tab, 400001 refreshes
            // the new-sticker dot, and 610000 treats the message as a deep link.
            when (it.getType()) {
                400004 -> notifyChatAddSticker()
                400001 -> notifyNewSticker()
                610000 -> {
                    val deepLink = it.getMsg()
                    // A blank message ends this event without action.
                    if (deepLink.isNullOrBlank()) return@mixinRxBus

                    val uri = Uri.parse(it.getMsg())
                    // The link waits until the activity is resumed, then runs on the main thread,
                    // where the fragment transactions are made.
                    lifecycleScope.launchWhenResumed {
                        withContext(Dispatchers.Main) {
                            handleDeepLink(uri)
                        }
                    }
                }
            }
        }
    }

    /**
     * Jump to the specific tab.
     *
     * 1.跳转到指定Tab
     * 2.刷新Tab内的指定项
     */
    fun jumpToTabWithId(tabId: Int, tag: String?, immediately: Boolean): Job {
        return lifecycleScope.launch(Dispatchers.Main) {
            try {
                // Fetch tab index first; a tab id that is not in tabIds is ignored
                var index = 0
                for (i in tabIds.indices) {
                    index = i
                    if (tabId == tabIds[i]) break
                }
                // The loop leaves index at the last position when nothing matches, so this check
                // is what drops unknown ids; for example R.id.mine_content ends at index 1,
                // tabIds[1] differs, and the jump returns.
                if (tabIds[index] != tabId) return@launch

                val fm = supportFragmentManager
                val transaction = fm.beginTransaction()

                // Re-selecting the current tab does not touch the transaction: it forwards the tag
                // to the fragment and posts a refresh event, 100 for the pack list and 200 for
                // stickers.
                if (index == currentTabIndex) {
                    val fragment = fm.findFragmentById(tabId)
                    if (fragment is PackPageListener) {
                        fragment.selectTab(tag)
                    }

                    when (tabId) {
                        R.id.pack_list_content -> {
                            EventBus.getDefault().post(
                                EventMessage(100, "refresh")
                            )
                        }
                        R.id.personal_content -> {
                            EventBus.getDefault().post(
                                EventMessage(200, "refresh")
                            )
                        }
                    }

                    return@launch //refresh only
                }

                updateTenorIcon(tabId)

                // Expands the app bar without animation so the new tab starts at its top.
                binding.appBar.setExpanded(true, false)
                currentTabIndex = index
                tabController!!.apply {
                    val tabName = getTabName(tabId)
                    Analytics.logEvent("Main_$tabName")
                }
                binding.mainIndicator.setCurrentItem(index)

                refreshPersonalTab(tabId)

                // Every tab other than the target is hidden and capped at STARTED, so exactly one
                // fragment is shown and resumed after the commit.
                for (id in tabIds) {
                    val tab = findViewById<View>(id)
                    val fragment = fm.findFragmentById(id) ?: continue

                    if (tabId == id) {
                        AnimHelper.show(tab, null)
                        transaction.show(fragment)
                        updateTitleForFragment(fragment)
                        transaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED)

                        if (fragment is PackPageListener) {
                            fragment.selectTab(tag)
                        }
                    } else {
                        tab?.visibility = View.INVISIBLE
                        transaction.hide(fragment)
                        transaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED)
                    }
                }

                // immediately commits synchronously and reveals the container hidden by setupTabs;
                // otherwise the commit runs later and the container stays as it was.
                if (immediately) {
                    transaction.commitNow()
                    binding.contentContainer.visibility = View.VISIBLE
                } else {
                    transaction.commit()
                }

                if (tabId == R.id.pack_list_content) {
                    // onTabsReady is posted to run after the content frame's pending work, only
                    // when the pack list is selected.
                    binding.contentFrame.post {
                        onTabsReady(true)
                    }
                }
            } catch (ex: Exception) {
                Logger.error("MainActivity", ex)
            }
        }
    }

    fun jumpToTab(tabId: Int) {
        jumpToTabWithTag(tabId, null)
    }

    fun jumpToTabWithTag(tabId: Int, tag: String?) {
        jumpToTabWithId(tabId, tag, false)
    }

    fun onTabsReady(immediately: Boolean) {}

    fun notifyNewTipState() = lifecycleScope.launch(Dispatchers.Main) {
        // The badge shows when a local new sticker exists or the new_pack flag is set; 0 is passed
        // to show it and -1 to hide it, and nothing happens when mine_content is not among tabIds.
        val show = LocalStickerHelper.hasNewSticker() || KeyValueStore.getInstance().getBoolean("new_pack")
        val index = indexOfTab(R.id.mine_content)
        if (index == -1) return@launch

        binding.mainIndicator.setBadge(index, if (show) 0L else -1L)
    }
}
