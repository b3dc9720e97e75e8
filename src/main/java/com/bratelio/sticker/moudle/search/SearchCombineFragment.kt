/*
 * Shows search results for one keyword across three ViewPager tabs, records the keyword in an
 * activity-scoped view model, and loads a banner ad for placement "sb1". onCreate reads the
 * keyword from the arguments. onViewCreated then builds the tabs, records the keyword and requests
 * the ad. The ad callback stores the wrapper and renders it on the main thread. onDestroyView
 * releases the ad and unregisters the callback before the binding is cleared. The Sticker tab
 * shows a badge until it is first selected, and a KeyValueStore flag keeps it hidden after that.
 */
package com.bratelio.sticker.moudle.search

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.wastickerkit.keyboard.R
import base.BaseFragment
import com.bratelio.sticker.moudle.main.StyleActivity
import analytics.Analytics
import com.bratelio.sticker.utils.extensions.setTabTextStyle
import logging.Logger
import storage.KeyValueStore
import com.bratelio.sticker.widgets.PackPagerAdapter
import search.SearchSuggestViewModel
import app.ad.AdInfo
import admanager.AdManager
import placement.AdPlacementUtils
import adrender.AdRenderer
import app.ad.AdWrapper
import adcallback.StickerLoadCallback
import app.sticker.ViewUtils
import app.ui.binding.SearchCombineBinding
import app.ad.view.AdViewHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SearchCombineFragment : Fragment() {
    /**
     * This is non-null only between onCreateView and onDestroyView. The binding getter throws
     * outside that window.
     */
    private var _binding: SearchCombineBinding? = null
    /**
     * This is scoped to the host activity, so other fragments of that activity share the same
     * instance.
     */
    private val viewModel: SearchSuggestViewModel by activityViewModels()
    private var keyword: String? = null
    private var ad: AdWrapper? = null
    private var styleActivity: StyleActivity? = null

    companion object {
        private const val TAG = "SearchCombineFragment"

        /**
         * The keyword goes in under "keyword" and is read back in onCreate. setupTabs and
         * bindKeyword require it to be non-null.
         */
        fun newInstance(keyword: String): SearchCombineFragment {
            val fragment = SearchCombineFragment()
            val bundle = Bundle()
            bundle.putString("keyword", keyword)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Unregistering the callback keeps a load that finishes late from storing a new ad after
     * release. This is called from onDestroyView while the binding still exists.
     */
    fun destroyAd() {
        Logger.d(TAG, "destroyAd : $ad")
        AdRenderer.release(ad)
        AdManager.getInstance().removeAdCallback(adCallback)
        ad = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // With any other host, styleActivity stays null and no bars are hidden.
        if (context is StyleActivity) {
            styleActivity = context
            context.hideHoverAndBottomBar()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        keyword = arguments?.getString("keyword")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = SearchCombineBinding.inflate(inflater, container, false)
        Logger.d(TAG, "fragment lifecycle = onCreateView")
        return _binding?.root
    }

    override fun onDestroyView() {
        Logger.d(TAG, "onDestroyView")
        destroyAd()
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.d(TAG, "onViewCreated : $ad")
        setupTabs()
        bindKeyword()
        // The tabs already exist when the load is requested. The result arrives through
        // adCallback.
        AdManager.getInstance().loadAd(AdPlacementUtils.getPlacement("sb1"), adCallback)
    }

    private val binding: SearchCombineBinding
        get() = _binding!!

    /**
     * This is kept in a field so destroyAd can remove the same instance it registered.
     */
    private val adCallback: StickerLoadCallback = object : StickerLoadCallback() {

        override fun onAdLoaded(adInfo: AdInfo?, wrapper: AdWrapper?, fromCache: Boolean) {
            super.onAdLoaded(adInfo, wrapper, fromCache)
            Logger.d(TAG, "onAdLoadSucc : $wrapper")
            // The wrapper is stored first because showBannerAd reads it from the field.
            ad = wrapper
            showBannerAd()
        }

        // On failure nothing else changes, so the loading view keeps its current state.
        override fun onAdFailed(wrapper: AdWrapper?) {
            super.onAdFailed(wrapper)
        }

    }

    private fun showBannerAd() {
        // The callback thread is not assumed, so the UI work runs on Main in the fragment's
        // lifecycleScope. The ad is copied to a local so that destroyAd nulling the field cannot
        // affect this render.
        lifecycleScope.launch(Dispatchers.Main) {
            val currentAd = ad
            if (currentAd != null && !ViewUtils.isActivityDead(context)) {
                try {
                    // Old ad content is cleared before rendering. The loading view becomes
                    // INVISIBLE, so it still takes up layout space.
                    AdViewHelper.resetView(binding.adView)
                    binding.adView.visibility = View.VISIBLE
                    binding.adLoading.visibility = View.INVISIBLE
                    val contentView =
                        View.inflate(activity, R.layout.ads_banner_content, null)
                    AdRenderer.render(
                        activity,
                        binding.adView,
                        contentView,
                        currentAd,
                        "sb1"
                    )
                } catch (ex: Exception) {
                }
            }
        }
    }

    private fun bindKeyword() {
        viewModel.recordKeyword(keyword!!)
    }

    /**
     * List order fixes the tab indexes: 0 is All, 1 is Sticker (SearchTabsFragment) and 2 is Pack
     * (SearchPackFragment). The All page's "more" links jump to indexes 2 and 1, so reordering the
     * list breaks them.
     */
    private fun setupTabs() {
        val all: BaseFragment =
            SearchAllFragment.newInstance(keyword!!).apply {
                setOnPackMoreClickListener {
                    binding.tabLayout.selectTab(
                        binding.tabLayout.getTabAt(2)
                    )
                }
                setOnStickerMoreClickListener {
                    binding.tabLayout.selectTab(
                        binding.tabLayout.getTabAt(1)
                    )
                }
                setPageName("All")
                setTabName("All")
            }
        val searchTabsFragment: BaseFragment =
            SearchTabsFragment.newInstance(keyword!!).apply {
                setPageName("Sticker")
                setTabName("Sticker")
            }
        // Despite its name, this variable holds the Pack page.
        val sticker = SearchPackFragment.newInstance(keyword!!).apply {
            setPageName("Pack")
            setTabName("Pack")
        }
        val fragments: List<BaseFragment> =
            listOf(
                all,
                searchTabsFragment,
                sticker
            )

        binding.viewPager.adapter = PackPagerAdapter(childFragmentManager, fragments)
        // Three pages give a limit of 2, so every page stays alive while the user swipes.
        binding.viewPager.offscreenPageLimit = fragments.size - 1
        // Each selected page logs "Search_<tabName>_Tab". For example, position 2 logs
        // "Search_Pack_Tab".
        binding.viewPager.addOnPageChangeListener(TabPageChangeListener(fragments))

        val tabLayout = binding.tabLayout
        // The tabs are created from the adapter here, so getTabAt returns null before this call.
        tabLayout.setupWithViewPager(binding.viewPager)
        tabLayout.addOnTabSelectedListener(TabSelectListener("tab_search_sticker_anim_read"))
        // This runs after the select listener is attached, so tab 0 gets bold text through either
        // the selected or the reselected callback.
        tabLayout.selectTab(tabLayout.getTabAt(0))
        tabLayout.getTabAt(1)?.let {
            it.orCreateBadge?.apply {
                // The badge is visible only while the persisted flag is still false.
                backgroundColor = Color.parseColor("#FFFF6464")
                isVisible = !KeyValueStore.getInstance()
                    .getBoolean("tab_search_sticker_anim_read", false)
            }
        }
    }


    private class TabPageChangeListener(private val fragments: List<BaseFragment>) :
        ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        override fun onPageSelected(position: Int) {
            // The position indexes the same list that was passed to the adapter, so it matches the
            // page order.
            Analytics.logPageEvent("Search_${fragments[position].getTabName()}_Tab")
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    /**
     * Selected and reselected tabs get bold text, and unselected tabs get normal text. The first
     * selection of position 1 while its badge is showing hides the badge and stores true under
     * tabKey, so later screens start with the badge hidden.
     */
    private class TabSelectListener(private val tabKey: String) : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            tab.setTabTextStyle(Typeface.BOLD)
            if (tab != null && tab.position == 1 && tab.orCreateBadge.isVisible) {
                tab.orCreateBadge.isVisible = false
                KeyValueStore.getInstance().putBoolean(tabKey, true)
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            tab.setTabTextStyle(Typeface.NORMAL)
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {
            tab.setTabTextStyle(Typeface.BOLD)
        }
    }

}
