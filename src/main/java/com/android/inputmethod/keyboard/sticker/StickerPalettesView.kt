/*
 * Builds the keyboard's sticker palette: it loads the locally sorted sticker packs off the main
 * thread, removes placeholder stickers, and then shows one ViewPager page and one icon tab for
 * each pack. A separate pack-list entry fetches online packs once, tracks the fetch in an atomic
 * state, and drops any pack already held locally before it hands the list to a list adapter. The
 * selectPackList flag decides whether the pack list or its loading spinner may be shown.
 * onFinishInflate sizes the view and starts the first load. The listener should be set before the
 * pack list adapter is first touched, because that lazy adapter casts it to LatinIME.
 */
package com.android.inputmethod.keyboard.sticker

import analytics.Analytics
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.callback.StickerCallback
import com.android.inputmethod.keyboard.KeyboardActionListener
import com.android.inputmethod.latin.LatinIME
import com.android.inputmethod.latin.R
import com.android.inputmethod.latin.settings.LatinSettings
import com.android.inputmethod.latin.utils.ImeHelper
import app.sticker.ViewUtils
import com.google.android.material.tabs.TabLayout
import com.calrolin.common.utils.DpUtils
import com.bratelio.sticker.pojo.OnlineStickerPack
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import app.api.OnlinePackApi
import app.sticker.adapter.PackListAdapter
import app.keyboard.sticker.StickerPackRepository
import app.keyboard.sticker.StickerPagerAdapter
import app.sticker2.StickerPack2
import app.sticker2.getPackType
import app.sticker2.isHistoryPack

/**
 * Pack-list fetch states: NONE moves to REQUESTING on the first pack-list click, to REQUESTED in
 * onSuccess, and back to NONE in onFailed so that the next click retries.
 */
private const val TAG = "StickerPalettesView"
private const val PACK_STATE_NONE = 0
private const val PACK_STATE_REQUESTING = 1
private const val PACK_STATE_REQUESTED = 2

class StickerPalettesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs), View.OnClickListener {


    private lateinit var viewPager: ViewPager
    /**
     * Set in onFinishInflate and passed to the pager adapter as its parentHeight.
     */
    private var paletteHeight = 0
    /**
     * Last page the pager reported as selected; after a pack is removed it decides which page to
     * return to.
     */
    private var currentPosition = 0
    private var emptyView: View? = null
    private var keyboardActionListener: KeyboardActionListener =
        KeyboardActionListener.EMPTY_LISTENER
    private val loadingFlag = AtomicBoolean(false)
    /**
     * Set to a tab index when a tab is selected; -1 means no tab has been selected yet, and
     * openSearch then leaves the pager alone.
     */
    private var pendingPosition = -1
    private val packListState = AtomicInteger(0)
    /**
     * True while the pack-list entry is active; setLoadingVisible only reveals the list or its
     * spinner when this is set.
     */
    private var selectPackList = false
    /**
     * Hard cast on first access, so the listener must be a LatinIME by then; onPackListClick
     * checks this before it first assigns the adapter.
     */
    private val adapter by lazy {
        PackListAdapter(
            keyboardActionListener as LatinIME
        )
    }
    /**
     * Timer that hides the tips again; it is cancelled before a new one is scheduled and in reset.
     */
    private var loadJob: Job? = null
    /**
     * Passed to every pager page so a page can mark stickers as shown through the IME.
     */
    private var showKeyboardCallback: () -> Unit = {
        (keyboardActionListener as? LatinIME)?.setStickerShown(true)
    }
    private var needShowTips = false
    private val tabLayout by lazy { requireViewById<TabLayout>(R.id.sticker_tab_layout) }
    private val packList by lazy { requireViewById<RecyclerView>(R.id.pack_list) }
    private val tipsView by lazy { requireViewById<ViewGroup>(R.id.switch_tips) }
    private val switchDefault by lazy { requireViewById<View>(R.id.switch_default) }
    private val switchNow by lazy { requireViewById<View>(R.id.switch_now) }
    private val itemSearch by lazy { requireViewById<IconTabView>(R.id.item_search) }
    private val itemPackList by lazy { requireViewById<IconTabView>(R.id.item_pack_list) }
    private val packListLoading by lazy { requireViewById<View>(R.id.pack_list_loading) }

    init {
        // The palette background takes its own clicks, so a tap there does nothing.
        setOnClickListener(this::onRootClick)
    }
    /**
     * The parameter means hide the pack list. For example, hide=false with selectPackList true
     * hides the spinner and shows the list, while hide=true with selectPackList false only hides
     * the list and leaves the spinner as it is.
     */
    private fun setLoadingVisible(hide:Boolean){
        Logger.log(TAG, "hide = $hide selectPackList = $selectPackList")
        if(!hide){
            packListLoading.visibility = INVISIBLE
            if(selectPackList){
                packList.visibility = VISIBLE
            }
        } else {
            if(selectPackList){
                packListLoading.visibility = VISIBLE
            }
            packList.visibility = INVISIBLE
        }
    }
    private fun initPackViewPager(packs: List<StickerPack2>) {
        // Works on a mutable copy, so the removal handler below can shrink the pager's pack list
        // without touching the caller's list.
        val stickerPacks = packs.toMutableList()
        viewPager = requireViewById(R.id.sticker_view_pager)
        emptyView = requireViewById(R.id.sticker_empty)
        requireViewById<View>(R.id.add_tips).setOnClickListener {
            Logger.log("ImeHelperOpen", "sticker palettes addTips click")
            ImeHelper.openAddTips(context)
        }
        // Keeps one page on each side of the current page alive.
        viewPager.offscreenPageLimit = 1
        val adapter = StickerPagerAdapter(stickerPacks, keyboardActionListener, showKeyboardCallback)
        adapter.parentHeight = paletteHeight
        // Removes the pack from the settings and rebuilds the pager and tabs without it
        adapter.onRemoveClick = { stickerPack ->
            GlobalScope.launch(Dispatchers.IO) {
                LatinSettings.getInstance().getCurrent().getStickerPrefs().removePack(stickerPack)
            }
            var removeIndex = -1
            stickerPacks.forEachIndexed { index, pack ->
                if (pack.id == stickerPack.id) {
                    removeIndex = index
                }
            }
            if (removeIndex != -1) {
                // Setting the adapter to null and then back forces the ViewPager to drop and
                // rebuild its pages for the shortened list, and the tabs are then rebuilt to
                // match.
                stickerPacks.removeAt(removeIndex)
                viewPager.adapter = null
                viewPager.adapter = adapter
                initTabLayout(tabLayout, viewPager, stickerPacks)
                // Clamps the old position to the new count: with 3 packs on page 2, removing one
                // gives count 2 and index min(1, 2) = 1.
                val index = min(adapter.count - 1, currentPosition)
                viewPager.setCurrentItem(index, false)
            }
            emptyView?.visibility = if (adapter.count <= 0) VISIBLE else INVISIBLE
        }
        viewPager.adapter = adapter
        // Only page selection is tracked; scroll events are ignored.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                currentPosition = position
            }

            override fun onPageScrollStateChanged(state: Int) = Unit
        })
        initTabLayout(tabLayout, viewPager, packs)
    }
    private var tabSelectedListener: TabLayout.OnTabSelectedListener? = null
    /**
     * Wires the tabs to the pager and replaces their default tabs with icon views; it runs again
     * whenever a pack is removed.
     */
    private fun initTabLayout(
        tabLayout: TabLayout,
        viewPager: ViewPager,
        packs: List<StickerPack2>
    ) {
        // setupWithViewPager recreates the tabs from the adapter's pages, so the custom views
        // below must be set after this call.
        tabLayout.setupWithViewPager(viewPager)
        // Removes the listener from the previous setup so repeated rebuilds don't stack duplicate
        // callbacks.
        tabSelectedListener?.let { tabLayout.removeOnTabSelectedListener(it) }
        val onTabSelectedListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                ImeHelper.runTask {
                    // Choosing a pack tab leaves pack-list mode and hides the list.
                    selectPackList = false
                    packListLoading.visibility = INVISIBLE
                    setLoadingVisible(true)
                    val current = tab?.position?.let { packs.getOrNull(it) }
                    tab?.position?.let { index ->
                        packs.getOrNull(index)?.let { selectedPack ->
                            (tab.customView as? IconTabView)?.showPackPoint(selectedPack, false)
                            MainScope().launch(Dispatchers.IO) {
                                StickerPackRepository.markPackUsed(selectedPack)
                            }
                            Analytics.logEvent(
                                "Keyboard_Sticker_Tab_Click",
                                mapOf("portal" to selectedPack.getPackType())
                            )
                            // History contents change as stickers are sent, so the history pack is
                            // reloaded on IO and pushed into the current pager adapter.
                            if (selectedPack.isHistoryPack()) {
                                MainScope().launch {
                                    val historyPack = withContext(Dispatchers.IO) {
                                        StickerPackRepository.getHistoryPack()
                                    }
                                    val mAdapter =
                                        this@StickerPalettesView.viewPager.adapter as? StickerPagerAdapter
                                    mAdapter?.updatePack(historyPack)
                                }
                            }
                            pendingPosition = index
                            Log.d(TAG, "lastSelectIndex = $pendingPosition ")
                        }
                    }

                    Log.d(
                        TAG,
                        "onTabSelected position = ${tab?.position} current item = $current"
                    )
                }

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                Log.d(
                    TAG,
                    "onTabUnselected"
                )
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                Log.d(
                    TAG,
                    "onTabReselected"
                )
                // Reselecting a tab also leaves pack-list mode.
                selectPackList = false
                setLoadingVisible(true)
            }

        }
        tabSelectedListener = onTabSelectedListener
        tabLayout.addOnTabSelectedListener(onTabSelectedListener)
        packs.forEachIndexed { index, stickerPack2 ->
            val packName = stickerPack2.id
            // The pack kind comes only from the id suffix.
            val isHistory = packName.endsWith("_history_keyboard")
            val isCollection = packName.endsWith("_collection_keyboard")
            // The icon path depends on the pack kind. A history pack uses the parent pack id of
            // its first sticker, or its own id while it is empty.
            val packId: Any = if (isHistory) {
                packs[index].stickers.firstOrNull()?.parentPackId ?: packs[index].id
            } else if (isCollection) {
                packs[index].stickers.firstOrNull() ?: packs[index].id
            } else {
                packs[index].id
            }
            // The icon file is only read for ordinary packs; history and collection tabs use
            // built-in drawables.
            val iconFile = File(
                context.filesDir,
                "keyboard/packs/$packId/${packs[index].icon}"
            )
            // getTabAt returns null for an index with no tab, and such a pack gets no custom view.
            val tab = tabLayout.getTabAt(index)
            if (tab != null) {
                val iconTabView = IconTabView(context, null)
                if (isHistory) {
                    iconTabView.setImageRes(R.drawable.ic_tab_history)
                } else if (isCollection) {
                    iconTabView.setImageRes(R.drawable.ic_tab_collection)
                } else {
                    iconTabView.setImageUrl(iconFile)
                }
                tab.customView = iconTabView
            }
            val iconView = tabLayout.getTabAt(index)?.customView as? IconTabView
            if (iconView != null) {
                // The dot is shown for animated packs, except on the first tab.
                val showPoint = stickerPack2.animated && index != 0
                iconView.showPackPoint(stickerPack2, showPoint)
            }
        }
    }

    private fun onSearchClick(view: View) {
        Analytics.logEvent("Keyboard_Search_Click")
        openSearch()
    }

    /**
     * On the first click the state moves to REQUESTING and the fetch starts. While the fetch is
     * running, later clicks only set selectPackList. Once the state is REQUESTED, the cached
     * adapter packs are filtered against local packs again, so packs added locally in the meantime
     * disappear from the list.
     */
    private fun onPackListClick(view: View) {
        Analytics.logEvent("Keyboard_PackList_Click")
        selectPackList = true
        if (packListState.get() == PACK_STATE_NONE) {
            packListState.set(PACK_STATE_REQUESTING)
            Logger.log(TAG, "cur pack list request")
            if (keyboardActionListener is LatinIME) {
                packList.adapter = adapter
                requestPackList(adapter)
            }
        } else if (packListState.get() == PACK_STATE_REQUESTED) {
            setLoadingVisible(false)
            MainScope().launch(Dispatchers.Main) {
                val packs = filterPacks(adapter.packs)
                adapter.submitPacks(packs)
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun requestPackList(adapter: PackListAdapter) {
        packListLoading.visibility = VISIBLE
        // The callback may deliver preview data before the final result, and both paths filter the
        // packs and submit them to the same adapter.
        OnlinePackApi.loadOnlinePacks(
            "InputKeyboard",
            "FirstIn",
            true,
            false,
            "/r/p/tabs/trendings",
            null,
            null,
            0,
            false,
            object : StickerCallback<OnlineStickerPack>() {
                override fun onPreview(packs: MutableList<OnlineStickerPack>?) {
                    super.onPreview(packs)
                    // An empty or missing preview is ignored and does not change the fetch state.
                    if (packs.isNullOrEmpty()) return
                    Logger.log(
                        TAG,
                        "onPreview first pack name = ${packs?.firstOrNull()?.getName()}"
                    )
                    MainScope().launch(Dispatchers.Main) {
                        packListLoading.visibility = INVISIBLE
                        setLoadingVisible(false)
                        val mPacks = filterPacks(packs)
                        adapter.submitPacks(mPacks)
                        adapter.notifyDataSetChanged()
                    }

                }

                override fun onSuccess(
                    isPreview: Boolean, localPath: Boolean, packs: MutableList<OnlineStickerPack>?
                ) {
                    Logger.log(
                        TAG,
                        "onSuccess first pack name = ${packs?.firstOrNull()?.getName()}"
                    )
                    // The state is set before the UI update is posted, so a click that arrives
                    // meanwhile reuses the cached list instead of fetching again.
                    packListState.set(PACK_STATE_REQUESTED)
                    MainScope().launch(Dispatchers.Main) {
                        setLoadingVisible(false)
                        val mPacks = filterPacks(packs)
                        adapter.submitPacks(mPacks)
                        adapter.notifyDataSetChanged()
                    }
                }

                override fun onFailed(packs: MutableList<OnlineStickerPack>?, msg: String?) {
                    Logger.log(TAG, "onFailed")
                    // Only the spinner is hidden, and NONE lets the next click start a new fetch.
                    packListState.set(PACK_STATE_NONE)
                    MainScope().launch(Dispatchers.Main) {
                        packListLoading.visibility = INVISIBLE
                    }
                }
            }
        )
    }

    /**
     * Turns on the IME's search mode, sends the search key code, and then moves the pager back to
     * the last tab the user chose, if there is one.
     */
    private fun openSearch() {
        (keyboardActionListener as? LatinIME)?.searchModeController?.enable(true)
        keyboardActionListener.onCodeInput(-21, -1, -1, false)
        if (pendingPosition != -1) {
            viewPager.setCurrentItem(pendingPosition)
        }
    }

    fun loadStickers() {
        Log.d(TAG, "loadStickers")
        // Hides the pack list first and re-evaluates the tips before the packs are reloaded.
        setLoadingVisible(true)
        showOrHideTips()
        CoroutineScope(Dispatchers.IO).launch {
            // Stickers whose file name contains "empty_sticker" are removed from each pack's own
            // sticker list in place before the pager sees them.
            val packs = StickerPackRepository.getSortedPacks().map { pack ->
                val iterator = pack.stickers.iterator()
                while (iterator.hasNext()) {
                    val sticker = iterator.next()
                    if (sticker.fileName.contains("empty_sticker")) {
                        iterator.remove()
                    }
                }
                pack
            }

            // View work moves back to the main thread, and the empty view is shown only when no
            // packs remain.
            CoroutineScope(Dispatchers.Main).launch {
                initPackViewPager(packs)
                val emptyVisible = if (packs.isNotEmpty()) View.INVISIBLE else View.VISIBLE
                emptyView?.visibility = emptyVisible
            }
        }
    }

    /**
     * Detaches the tab listener, which the next initTabLayout adds again, cancels the tips timer,
     * and clears the tips request.
     */
    fun reset() {
        tabSelectedListener?.let {
            tabLayout.removeOnTabSelectedListener(it)
        }
        selectPackList = false
        loadJob?.cancel()
        loadJob = null
        tipsView.visibility = View.INVISIBLE
        setNeedShowTips(false)
    }

    /**
     * Only views tagged with an Int key code act on a click; the code is sent as input and then as
     * a preview action.
     */
    override fun onClick(view: View) {
        val code = view.tag
        if (code is Int) {
            keyboardActionListener.onCodeInput(code, -1, -1, false)
            keyboardActionListener.onPreviewAction(code, false)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val res = context.resources
        // The palette height is the status bar height plus the tab bar height plus vertical
        // padding, and the view itself is 100dp taller. For example, 24 + 48 + 0 gives 72px, and
        // the view becomes 72 + dp(100).
        paletteHeight = ViewUtils.getStatusBarHeight(res) +
                res.getDimensionPixelSize(R.dimen.sticker_tab_bar_height) +
                paddingTop + paddingBottom
        // layoutParams must already exist here; reassigning it after the change applies the new
        // height.
        layoutParams = layoutParams.also {
            it.height = paletteHeight + DpUtils.dp(100f)
        }

        // The tips box and both of its buttons share one handler.
        val onItemClick = OnClickListener { onSwitchEntryTipsClick(it) }
        tipsView.setOnClickListener(onItemClick)
        switchDefault.setOnClickListener(onItemClick)
        switchNow.setOnClickListener(onItemClick)

        itemSearch.setImageRes(R.drawable.ic_tab_search)
        itemPackList.setImageRes(R.drawable.ic_tab_pack_list)
        itemSearch.setOnClickListener(this::onSearchClick)
        itemPackList.setOnClickListener(this::onPackListClick)


        // The first load starts as soon as the view is inflated.
        loadStickers()
    }

    fun setKeyboardActionListener(listener: KeyboardActionListener) {
        keyboardActionListener = listener
    }

    fun setNeedShowTips(needShow: Boolean) {
        needShowTips = needShow
        Log.d(TAG, "set needShowTips = $needShowTips")
    }

    fun getNeedShowTips(): Boolean = needShowTips

    private fun onSwitchEntryTipsClick(v: View) {
        Analytics.logEvent("Keyboard_SwitchEntry_Tips_Click")
        ImeHelper.openAppWithAction(v.context, 2)
    }

    // Consumes clicks on the palette background
    private fun onRootClick(view: View) {

    }

    /**
     * Tips are shown only when the editor belongs to a chat app and a caller asked for them; with
     * no editor info the current visibility stays. When the tips are visible, one timer hides them
     * again after five seconds, replacing any earlier timer.
     */
    private fun showOrHideTips() {
        MainScope().launch(Dispatchers.Main) {
            val editorInfo = (keyboardActionListener as? LatinIME)?.currentInputEditorInfo
            if (editorInfo != null) {
                if (ImeHelper.isFromChatApp(editorInfo) && getNeedShowTips()) {
                    tipsView.visibility = View.VISIBLE
                } else {
                    tipsView.visibility = View.INVISIBLE
                }
            }
            if (tipsView.visibility == View.VISIBLE) {
                loadJob?.cancel()
                // Hides the tips again after five seconds
                loadJob = MainScope().launch(Dispatchers.Main) {
                    delay(5 * 1000)
                    tipsView.visibility = View.INVISIBLE
                    Log.d(TAG, "tips hide by task!")
                }
            }
        }
    }

    /**
     * Runs on IO and keeps only the online packs whose identifier matches no local pack id; a null
     * input gives an empty list. Example: local ids {a, b} and online [a, c] give [c].
     */
    private suspend fun filterPacks(packs: List<OnlineStickerPack>?): List<OnlineStickerPack> =
        withContext(Dispatchers.IO) {
            val localPacks = StickerPackRepository.getSortedPacks()

            return@withContext packs?.filter { onlinePack ->
                localPacks.none { localPack ->
                    localPack.id == onlinePack.identifier
                }
            }.orEmpty()
        }
}
