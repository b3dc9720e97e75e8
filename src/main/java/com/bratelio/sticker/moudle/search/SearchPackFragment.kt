/*
 * Shows the sticker packs found for one keyword in a paged, pull-to-refresh list backed by
 * SearchPackViewModel. `loadPacks` decides whether to ask the view model for a page or only filter
 * the items already shown. `observeViewModel` turns each Succeeded or Failed state into list
 * content, footer state and analytics events. Packs without an author id, or whose pack id or
 * author was reported, are dropped both when a page arrives and on later resumes. Footer events
 * from the adapter open the store, log events or load the next page.
 */
package com.bratelio.sticker.moudle.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.deeplink.ContentOpener
import app.helpers.UserHelper
import app.ui.binding.SearchPackBinding
import com.bratelio.sticker.feed.FeedViewHolder
import com.bratelio.sticker.pojo.OnlineStickerPack
import storage.KeyValueStore
import feed.base.FeedItem
import store.StoreHelper
import base.BaseFragment
import analytics.Analytics
import app.analytics.EventParams
import search.PackSearchAdapter
import search.StickerPackItem

class SearchPackFragment : BaseFragment() {

    /**
     * Read from arguments in onCreate and required to be non-null when loadPacks sends a request.
     */
    private var keyword: String? = null
    private var binding: SearchPackBinding? = null
    private lateinit var searchPackViewModel: SearchPackViewModel
    private var adapter: PackSearchAdapter? = null
    /**
     * Gates appending later pages: a non-first page is applied only after a first page has been
     * shown since the adapter was created.
     */
    private var firstPageShown = false
    /**
     * Also used as the ViewModel key ("true" or "false"), so the instance taken from this
     * fragment's store depends on this flag.
     */
    private var anim = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            keyword = requireArguments().getString(KEY_KEYWORD)
            anim = requireArguments().getBoolean(KEY_ANIM)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to the fragment, not its view, so loaded state outlives a view rebuild; created
        // here so it exists before onResume calls loadPacks.
        searchPackViewModel =
            ViewModelProvider(this).get(anim.toString(), SearchPackViewModel::class.java)
        binding = SearchPackBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // On the first resume the list is empty, so this sends a request. On later resumes the
        // loaded items are only filtered again, which hides packs or authors reported since they
        // were shown.
        loadPacks("FirstIn", true, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAdapter()
        observeViewModel()
    }

    private fun setupAdapter() {
        // The new adapter has no items, so no first page counts as shown yet.
        firstPageShown = false
        adapter = PackSearchAdapter(layoutInflater).apply {
            setFooterEnabled(false)
            setFooterActionListener(object : FeedViewHolder.FooterActionListener {
                override fun onFooterEvent(event: Int) {
                    when (event) {
                        // Event 1 opens the store and logs a click, 3 only logs that the footer
                        // was shown, and 2 loads the next page the same way onMoreClick does;
                        // other values are ignored.
                        1 -> {
                            StoreHelper.openStore(
                                activity, StoreHelper.getStorePackage(),
                                true
                            )
                            Analytics.logEvent(
                                "Footer_GP_Click",
                                EventParams.create("portal", "SearchPack")
                            )
                        }

                        3 -> {
                            Analytics.logEvent(
                                "Footer_GP_Show",
                                EventParams.create("portal", "SearchPack")
                            )
                        }

                        2 -> {
                            loadPacks("onMoreShow", false, true)
                        }
                    }
                }

                override fun onMoreClick() {
                    loadPacks("OnMoreClick", false, true)
                }
            })
            setOnPackClickListener {
                ContentOpener.openPackItem(activity, it, "online_list")
                Analytics.logEvent("Search_Pack_Item_Click")
            }
        }
        requireBinding().swipeContainer.setOnRefreshListener {
            loadPacks("onPull", true, true)
        }
        requireBinding().recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@SearchPackFragment.adapter
            // The second call overrides the first, so the footer starts in state 1 until a request
            // changes it.
            this@SearchPackFragment.adapter!!.setFooterState(0)
            this@SearchPackFragment.adapter!!.setFooterState(1)
        }
    }

    private fun requireBinding(): SearchPackBinding {
        return binding!!
    }

    /**
     * Case choice, for example: onResume passes firstPage=true and force=false, so with items
     * already listed the method filters them and returns without a request. Pull-to-refresh passes
     * force=true and always requests. Paging passes firstPage=false, which also requests and sets
     * footer state 2. The refresh spinner is shown only for first-page requests. If the adapter is
     * null, the request is still sent.
     */
    private fun loadPacks(from: String, firstPage: Boolean, force: Boolean) {
        val adapter = adapter
        if (adapter != null) {
            if (firstPage && !force && adapter.getItems().isNotEmpty()) {
                // Re-filter the loaded packs instead of requesting again
                val reportedPackIds = KeyValueStore.getInstance().getArray("report_pack_ids").toMutableList()
                val reportedUsers = UserHelper.getReportedUsers()
                val refreshItems = ArrayList<FeedItem<*>>()
                for (item in adapter.getItems()) {
                    // Items that are not packs, or that have no pack, are kept as they are.
                    if (item !is StickerPackItem) continue
                    val pack = item.pack ?: continue
                    val allow = isPackAllowed(pack, reportedPackIds, reportedUsers)
                    // Disallowed items are collected first and removed in one call after the loop,
                    // rather than while iterating.
                    if (!allow) {
                        refreshItems.add(item)
                    }
                }
                adapter.removeItems(refreshItems)
                adapter.notifyDataSetChanged()
                return
            } else {
                adapter.setFooterState(2)
                requireBinding().swipeContainer.isRefreshing = firstPage
            }
        }
        Analytics.logEvent("Search_Pack_Request_Start")
        searchPackViewModel.search(keyword!!, from, firstPage, force)
    }

    // A pack is shown only if it has an author id and neither the pack nor its author was reported
    private fun isPackAllowed(
        pack: OnlineStickerPack,
        reportedPackIds: List<String>,
        reportedUsers: List<String>
    ): Boolean {
        val authorInfo = pack.getAuthorInfo()
        if (authorInfo == null) return false
        val id = authorInfo.id
        // The reported-user check matches the author id, the same value that must be non-blank.
        return id != null && !id.isBlank()
                && !reportedPackIds.contains(pack.getIdentifier()) && !reportedUsers.contains(authorInfo.id)
    }

    private fun observeViewModel() {
        // Success stops the spinner, filters the packs and sets footer state 1 when more pages
        // exist or 4 otherwise. A first page replaces all items and switches between the list and
        // the empty view. A later page is appended only if firstPageShown is set, so a later page
        // that arrives before any first page is dropped.
        searchPackViewModel.state.observe(viewLifecycleOwner) { searchPackState: SearchPackViewModel.SearchPackState ->
            if (searchPackState is SearchPackViewModel.SearchPackState.Succeeded) {
                requireBinding().swipeContainer.isRefreshing = false
                val adapter = adapter
                if (adapter != null) {
                    val reportedPackIds = KeyValueStore.getInstance().getArray("report_pack_ids").toMutableList()
                    val reportedUsers = UserHelper.getReportedUsers()
                    val items = searchPackState.packs?.filter {
                        isPackAllowed(it, reportedPackIds, reportedUsers)
                    }?.map { StickerPackItem(it) }
                    adapter.setFooterState(if (searchPackState.hasMore) 1 else 4)
                    if (searchPackState.firstPage) {
                        adapter.clearItems()
                        firstPageShown = true
                        if (!items.isNullOrEmpty()) {
                            Analytics.logEvent("Search_Pack_Request_Result_Succ")
                            adapter.addItems(items)
                            requireBinding().emptyContainer.visibility = View.GONE
                            requireBinding().recyclerView.visibility = View.VISIBLE
                        } else {
                            Analytics.logEvent("Search_Pack_Request_Result_Empty")
                            requireBinding().recyclerView.visibility = View.GONE
                            requireBinding().emptyContainer.visibility = View.VISIBLE
                        }
                        adapter.notifyDataSetChanged()
                    } else if (firstPageShown) {
                        Analytics.logEvent("Search_Pack_Request_Result_Succ")
                        adapter.addItems(items)
                        adapter.notifyInserted(items)
                    }
                }
            } else if (searchPackState is SearchPackViewModel.SearchPackState.Failed) {
                // On failure the loaded items stay in place; only the footer changes, to state 0
                // when the list is empty or 3 when it already has items.
                Analytics.logEvent("Search_Pack_Request_Result_Failed")
                requireBinding().swipeContainer.isRefreshing = false
                val adapter = adapter
                if (adapter != null) {
                    if (adapter.getItems().isNullOrEmpty()) {
                        adapter.setFooterState(0)
                    } else {
                        adapter.setFooterState(3)
                    }
                }
            }
        }
    }

    companion object {
        private const val KEY_KEYWORD = "keyword"

        private const val KEY_ANIM = "anim"
        /**
         * Both values go into arguments, so they are available again in onCreate when the fragment
         * is recreated.
         */
        fun newInstance(keyword: String, anim: Boolean = false): SearchPackFragment {
            val f = SearchPackFragment()
            val bundle = Bundle()
            bundle.putString(KEY_KEYWORD, keyword)
            bundle.putBoolean(KEY_ANIM, anim)
            f.arguments = bundle
            return f
        }
    }
}
