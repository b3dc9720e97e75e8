/*
 * Shows sticker search results for one keyword in a three-column staggered grid, with
 * pull-to-refresh and a footer for load-more and errors. onCreate reads the keyword and anim flag
 * and gets the view model, onViewCreated builds the adapter and then starts observing, and every
 * onResume calls loadStickers. loadStickers either re-filters the items already shown or asks
 * SearchStickerViewModel to search. The observer then writes the returned stickers into the
 * adapter, skips reported authors and stickers, and logs analytics for each outcome. binding
 * exists only between onCreateView and onDestroyView.
 */
package com.bratelio.sticker.moudle.search

import analytics.Analytics
import app.analytics.EventParams
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.api.SearchApi
import base.BaseFragment
import com.bratelio.sticker.feed.FeedViewHolder
import com.bratelio.sticker.moudle.stickers.detail.ZalteLinPreLoadData
import com.bratelio.sticker.pojo.OnlineSticker
import app.ui.binding.FragmentSearchStickerBinding
import db.AppContext
import app.deeplink.ContentOpener
import app.helpers.LocalStickerHelper
import app.helpers.UserHelper
import search.StickerItem
import search.StickerSearchAdapter
import store.StoreHelper

class SearchStickerFragment : BaseFragment() {
    companion object {
        /**
         * Both values travel in the arguments bundle, so they survive re-creation of the fragment.
         * setupAdapter and loadStickers dereference keyword with !!, so the fragment must be built
         * here.
         */
        fun newInstance(keyword: String, anim: Boolean): SearchStickerFragment {
            val fragment = SearchStickerFragment()
            val bundle = Bundle()
            bundle.putString("keyword", keyword)
            bundle.putBoolean("anim", anim)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var keyword: String? = null
    private var animate: Boolean = false
    private lateinit var viewModel: SearchStickerViewModel
    private var binding: FragmentSearchStickerBinding? = null
    private var adapter: StickerSearchAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            keyword = it.getString("keyword")
            animate = it.getBoolean("anim")
        }
        // The provider is keyed by the anim flag as a string, so "true" and "false" get separate
        // SearchStickerViewModel instances in this fragment's store.
        viewModel = ViewModelProvider(this).get(animate.toString(), SearchStickerViewModel::class.java)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentSearchStickerBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first. Once the adapter holds items, this call (pull
        // true, loadMore false) takes the re-filter branch in loadStickers and sends no new
        // request.
        loadStickers("FirstIn", true, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must exist before observing starts, because the observer and loadStickers
        // leave the list untouched while adapter is null.
        setupAdapter()
        observeViewModel()
    }

    private fun observeViewModel() {
        viewModel.state.observe(viewLifecycleOwner, Observer {
            if (it is SearchStickerViewModel.SearchState.LoadedState) {
                requireBinding().swipeRefresh.isRefreshing = false
                adapter?.let { adapter ->
                    if (it.stickers.isNullOrEmpty()) {
                        adapter.setFooterState(4)
                    } else {
                        adapter.setFooterState(1)
                    }
                    // Only stickers with a non-null authorId pass here. The re-filter in
                    // loadStickers keeps stickers with a null or blank author, so a sticker whose
                    // authorId is null is dropped here but kept there.
                    val reportedUsers = UserHelper.getReportedUsers()
                    val reportedSet = LocalStickerHelper.getReportStickerIds()
                    // skip reported user stickers
                    val filteredStickers = it.stickers!!.filter { onlineSticker ->
                        onlineSticker.authorId != null && !reportedUsers.contains(onlineSticker.authorId)
                                && !reportedSet.contains(onlineSticker.id)
                    }
                    val items = filteredStickers.map { sticker -> StickerItem(sticker) }
                    // When hasMore is true, the list is replaced: the adapter is cleared, refilled
                    // and fully redrawn. When it is false, the items are appended and also passed
                    // to cacheItems.
                    if (it.hasMore) {
                        adapter.clear()
                        if (it.stickers.isNullOrEmpty()) {
                            // Emptiness is judged on the unfiltered stickers, so a result whose
                            // stickers were all reported still logs success and adds nothing.
                            Analytics.logEvent("Search_Sticker_Request_Result_Empty")
                        } else {
                            Analytics.logEvent("Search_Sticker_Request_Result_Succ")
                            adapter.addItems(items)
                        }
                        adapter.notifyDataSetChanged()
                    } else {
                        Analytics.logEvent("Search_Sticker_Request_Result_Succ")
                        adapter.addItems(items)
                        adapter.cacheItems(items)
                    }
                }
            } else if (it is SearchStickerViewModel.SearchState.ErrorState) {
                requireBinding().swipeRefresh.isRefreshing = false
                Analytics.logEvent("Search_Sticker_Request_Result_Failed")
                adapter?.let { adapter ->
                    if (!adapter.hasItems()) {
                        adapter.setFooterState(3)
                    }
                }
            }
        })
    }

    private fun requireBinding(): FragmentSearchStickerBinding {
        // Throws if called outside the view's lifetime, because binding is set in onCreateView and
        // cleared in onDestroyView.
        return binding!!
    }

    private fun setupAdapter() {
        // The adapter gets viewLifecycleOwner, which ties it to the view rather than to the
        // fragment.
        val adapter = StickerSearchAdapter(keyword!!, viewLifecycleOwner, layoutInflater)
        adapter.setLoadMoreEnabled(false)
        adapter.setOnStickerClickListener {
            val targetId = it.id
            ContentOpener.openStickerWithSize(
                AppContext.get(), targetId, null, null,
                ZalteLinPreLoadData(it.url, it.getThumbWithSize(OnlineSticker.ThumbSize.LARGE)),
                false, "search", null, it.isHD, it.anim, it.authorTypeName
            )
            // After the sticker is opened, the click records the target id against the adapter's
            // keyword through two separate SearchApi calls.
            SearchApi.recordTopResult(targetId, adapter.keyword)
            SearchApi.recordTopSearch(targetId, adapter.keyword)
            Analytics.logEventWithParams(
                "Search_Sticker_Item_Click",
                EventParams.of("portal", "SearchAll")
            )
        }
        adapter.footerActionListener = object : FeedViewHolder.FooterActionListener {
            override fun onLoadMore() {
                loadStickers("onLoadMore", false, false)
            }

            override fun onAction(action: Int) {
                when (action) {
                    1 -> {
                        StoreHelper.open(activity, StoreHelper.defaultSource(), true)
                        Analytics.logEventWithParams(
                            "Footer_GP_Click",
                            EventParams.of("portal", "SearchSticker")
                        )
                    }
                    2 -> {
                        // Action 2 waits until the fragment is resumed before it reloads, so the
                        // request and requireBinding run only while the fragment is resumed.
                        lifecycleScope.launchWhenResumed {
                            loadStickers("onLoadMore", false, false)
                        }
                    }
                    3 -> {
                        Analytics.logEventWithParams("Footer_GP_Show", EventParams.of("portal", "SearchSticker"))
                    }
                }
            }
        }

        this.adapter = adapter
        val stickerRecycler = requireBinding().recyclerView
        stickerRecycler.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        stickerRecycler.adapter = adapter
        val swipeRefresh = requireBinding().swipeRefresh
        // Pull-to-refresh passes pull and loadMore both as true, so it always skips the re-filter
        // branch and sends a real request with the spinner shown.
        swipeRefresh.setOnRefreshListener { loadStickers("onPull", true, true) }
        adapter.setFooterState(0)
        adapter.setFooterState(1)
    }

    private fun loadStickers(from: String, pull: Boolean, loadMore: Boolean) {
        adapter?.let { adapter ->
            if (pull && !loadMore && adapter.items.isNotEmpty()) {
                val stickerItems = adapter.items
                val reportStickerSet = LocalStickerHelper.getReportStickerIds()
                val reportUsers: List<String> = UserHelper.getReportedUsers()
                // drop stickers of reported authors and reported stickers from the shown list
                val newItems = stickerItems.filter {
                    // Items that are not StickerItem are dropped too, so the rebuilt list holds
                    // only stickers.
                    if (it is StickerItem) {
                        val authorId = it.sticker.authorId
                        !((authorId != null && !authorId.isBlank() && reportUsers.contains(authorId)) || reportStickerSet.contains(
                            it.sticker.id
                        ))
                    } else {
                        false
                    }
                }

                adapter.setItems(newItems.toMutableList())
                adapter.notifyDataSetChanged()
                return
            }
            // Reached for every request while the adapter exists, so footer state 2 is set before
            // the search starts.
            adapter.setFooterState(2)
        }

        Analytics.logEvent("Search_Sticker_Request_Start")
        // The spinner shows only for pull requests; load-more calls from the footer set it to
        // false.
        requireBinding().swipeRefresh.isRefreshing = pull
        // Only pull and the keyword go to the view model, and the result comes back through the
        // state observer.
        viewModel.search(pull, keyword!!, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing binding stops the fragment holding the view hierarchy after the view is
        // destroyed; requireBinding throws from this point on.
        binding = null
    }
}
