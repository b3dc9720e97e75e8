/*
 * Shows the combined search results for one keyword: a three-column grid of at most six stickers,
 * placed in a header above a vertical list of packs. The keyword comes from the arguments bundle.
 * onCreate obtains the two view models, and onViewCreated builds the adapters and header, then
 * observes both view models and starts the first pack and sticker searches. Every result is
 * filtered against locally stored reported sticker, pack and user ids before display, and onResume
 * reapplies those filters to the items already shown. When a six-character keyword equals a
 * result's shortId, that pack or sticker is opened directly.
 */
package com.bratelio.sticker.moudle.search

import analytics.Analytics
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.api.SearchApi
import base.BaseFragment
import app.ui.binding.PackListBinding
import app.ui.binding.SearchAllHeaderBinding
import com.calrolin.common.utils.DpUtils
import com.bratelio.sticker.feed.FeedViewHolder
import com.bratelio.sticker.moudle.stickers.detail.ZalteLinPreLoadData
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.utils.extensions.isRepeatClick
import com.bratelio.sticker.utils.extensions.setGoneIf
import storage.KeyValueStore
import db.AppContext
import feed.base.FeedItem
import app.helpers.LocalStickerHelper
import app.helpers.UserHelper
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.deeplink.ContentOpener
import search.PackSearchAdapter
import search.StickerItem
import search.StickerPackItem
import search.StickerSearchAdapter
import app.analytics.EventReporter
import store.StoreHelper

class SearchAllFragment : BaseFragment() {
	/**
	 * Set in onCreate from the "keyword" argument, and later read with !!, so the fragment needs
	 * that argument, as newInstance supplies.
	 */
	private var keyword: String? = null
	/**
	 * Callbacks supplied by the host through the public setters; while they are null, tapping the
	 * header's "more" buttons does nothing.
	 */
	private var onPackMoreClick: (() -> Unit)? = null
	private var onStickerMoreClick: (() -> Unit)? = null
	/**
	 * Non-null only between onCreateView and onDestroyView.
	 */
	private var binding: PackListBinding? = null
	/**
	 * Holds the header that is added to the pack list (sticker grid and both "more" buttons); it
	 * is cleared in onDestroyView along with binding.
	 */
	private var footerBinding: SearchAllHeaderBinding? = null
	private var stickerAdapter: StickerSearchAdapter? = null
	private var packAdapter: PackSearchAdapter? = null
	private lateinit var searchStickerViewModel: SearchStickerViewModel
	private lateinit var searchPackViewModel: SearchPackViewModel
	
	/**
	 * Throws if called while no view exists.
	 */
	private fun getBinding(): PackListBinding {
		return binding!!
	}
	
	/**
	 * Scans the packs on the IO dispatcher and opens only the first pack whose shortId equals the
	 * keyword, with source "search"; the coroutine belongs to the view lifecycle scope, so it is
	 * cancelled when the view is destroyed.
	 */
	private fun comparePackShortIdJob(packs: List<OnlineStickerPack>) {
		// only a six-character keyword can be a short id
		if (keyword!!.length != 6) {
			return
		}
		viewLifecycleOwner.lifecycleScope.launch {
			withContext(Dispatchers.IO) {
				for (pack in packs) {
					if (TextUtils.equals(pack.shortId, keyword)) {
						ContentOpener.openPackItem(requireContext(), pack, "search")
						break
					}
				}
			}
		}
	}
	
	/**
	 * Same scan as comparePackShortIdJob, but over stickers; the match is opened by its id.
	 */
	private fun compareStickerShortIdJob(stickers: List<OnlineSticker>) {
		// only a six-character keyword can be a short id
		if (keyword!!.length != 6) {
			return
		}
		viewLifecycleOwner.lifecycleScope.launch {
			withContext(Dispatchers.IO) {
				for (sticker in stickers) {
					if (TextUtils.equals(sticker.shortId, keyword)) {
						ContentOpener.openStickerById(requireContext(), sticker.id, "search")
						break
					}
				}
			}
		}
	}
	
	/**
	 * Registers both observers against viewLifecycleOwner, then starts the first pack search and
	 * the first sticker search.
	 */
	private fun observeViewModels() {
		searchStickerViewModel.state.observe(viewLifecycleOwner) { searchState ->
			if (searchState is SearchStickerViewModel.SearchState.LoadedState) {
				// If the adapter has not been created yet, the result is ignored.
				val stickerAdapter = this.stickerAdapter ?: return@observe
				val reportStickerIds = LocalStickerHelper.getReportStickerIds()
				val users = UserHelper.getReportedUsers()
				// Drops stickers that have no author, whose id is reported, or whose author is
				// reported.
				val collectList = searchState.stickers!!.filter { isSearchStickerAllowed(it, reportStickerIds!!, users!!) }.map { StickerItem(it) }
				// Keeps at most six items, which is two rows of the three-column grid.
				val items = collectList.subList(0, min(3 * 2, collectList.size))
				// One row is a third of the screen width; for example, a 1080 px screen gives 360
				// px, and 4 to 6 items double that to 720 px.
				var height = DpUtils.getScreenWidth(requireContext()) / 3f
				if (items.size > 3) {
					height *= 2f
				}
				// The sticker "more" button is hidden when no sticker passes the filter.
				footerBinding?.stickerMore?.setGoneIf(items.isEmpty())
				footerBinding?.stickerRv?.apply {
					layoutParams = layoutParams?.apply { 
						this.height = height.toInt() 
					}
				}
				if (searchState.hasMore) {
					compareStickerShortIdJob(searchState.stickers)
					stickerAdapter.clearItems()
					stickerAdapter.replaceItems(items)
					stickerAdapter.notifyDataSetChanged()
				} else {
					stickerAdapter.replaceItems(items)
					stickerAdapter.appendItems(items)
				}
			} else if (searchState is SearchStickerViewModel.SearchState.ErrorState) {
			}
		}
		searchPackViewModel.state.observe(viewLifecycleOwner) { state ->
			if (state is SearchPackViewModel.SearchPackState.Succeeded) {
				val packAdapter = this.packAdapter ?: return@observe
				// Reported pack ids are read from the "report_pack_ids" array in the key-value
				// store and compared with each pack's identifier.
				val reportIds = listOf(*KeyValueStore.get().getArray("report_pack_ids"))
				val reportedUsers = UserHelper.getReportedUsers()
				// items is null when state.packs is null.
				val items = state.packs?.filter { isPackAllowed(it, reportIds, reportedUsers!!) }?.map { StickerPackItem(it) }
				// The footer state is 1 when more pages exist, otherwise 4.
				packAdapter.setFooterState(if (state.hasMore) 1 else 4)
				// A first page replaces the whole list; if nothing passes the filter, a single
				// StickerPackItem(null, true) placeholder is shown instead.
				if (state.firstPage) {
					comparePackShortIdJob(state.packs!!)
					packAdapter.clearItems()
					if (!items.isNullOrEmpty()) {
						packAdapter.replaceItems(items)
					} else {
						packAdapter.replaceItems(listOf(StickerPackItem(null, true)))
					}
					packAdapter.notifyDataSetChanged()
				} else {
					packAdapter.replaceItems(items)
					packAdapter.appendItems(items)
				}
			} else if (state is SearchPackViewModel.SearchPackState.Failed) {
				// On failure the footer state becomes 0 if the list is empty, otherwise 3.
				val packAdapter = this.packAdapter ?: return@observe
				if (packAdapter.getItems().isNullOrEmpty()) {
					packAdapter.setFooterState(0)
				} else {
					packAdapter.setFooterState(3)
				}
			}
		}
		loadPacks("FirstIn", true, true)
		loadStickers(true)
	}
	
	/**
	 * Builds both adapters, then inflates the header against packList without attaching it and
	 * hands its root to packAdapter as the header view.
	 */
	private fun setupViews() {
		// Sticker Adapter
		stickerAdapter = StickerSearchAdapter(keyword!!, viewLifecycleOwner, layoutInflater).apply {
			setOnStickerClickListener {
				Analytics.logEvent("Search_Sticker_Item_Click")
				// Each sticker tap records the sticker id with the adapter's keyword through both
				// SearchApi calls before the sticker opens.
				SearchApi.recordTopResult(it.id, this.keyword)
				SearchApi.recordTopSearch(it.id, this.keyword)
				ContentOpener.openStickerWithSize(
					AppContext.get(), it.id, null, null,
					ZalteLinPreLoadData(it.url, it.getThumbWithSize(OnlineSticker.ThumbSize.MEDIUM)),
					false, "search_all", null, it.isHD, it.anim, it.authorTypeName
				)
			}
		}
		
		// Pack Adapter
		packAdapter = PackSearchAdapter(layoutInflater).apply { 
			// Automatic load-more is off; further pack pages load only through footer type 2 or
			// onMoreClick.
			isLoadMoreEnabled = false
			setFooterActionListener(object : FeedViewHolder.FooterActionListener {
				override fun onFooterClick(type: Int) {
					// Type 1 opens the store and reports a click, type 3 only reports a show
					// event, and any other type does nothing.
					when (type) {
						1 -> {
							StoreHelper.openStore(activity, StoreHelper.getStoreSource(), true)
							EventReporter.reportEventNoDuration(
								activity, "Footer", 
								EventReporter.singleEntryMap("portal", "SearchAll"), 
								"GP", "Click"
							)
						}
						
						2 -> {
							loadPacks("onMoreShow", false, true)
						}

						3 -> {
							EventReporter.reportEventNoDuration(
								activity, "Footer", 
								EventReporter.singleEntryMap("portal", "SearchAll"), 
								"GP", "Show"
							)
						}
					}
				}

				override fun onMoreClick() {
					loadPacks("OnMoreClick", false, true)
				}
			})
			setOnPackClickListener { pack ->
				ContentOpener.openPackItem(activity, pack, "online_list")
				Analytics.logEvent("Search_Pack_Item_Click")
			}
		}
		
		// Setup Pack List
		getBinding().packList.apply {
			adapter = packAdapter
			layoutManager = LinearLayoutManager(requireContext())
		}
		
		// Setup Header
		SearchAllHeaderBinding.inflate(layoutInflater, getBinding().packList, false).apply {
			stickerRv.apply {
				// Three columns, which matches the one-third-of-screen-width row height set in the
				// sticker observer.
				layoutManager = GridLayoutManager(requireContext(), 3)
				adapter = stickerAdapter
			}
			packMore.setOnClickListener(View.OnClickListener { onPackMoreClicked(it) })
			stickerMore.setOnClickListener(View.OnClickListener { onStickerMoreClicked(it) })
			footerBinding = this
			packAdapter?.apply {
				setHeaderView(root)
				setFooterState(0)
				setFooterState(1)
			}
		}
	}
	
	private fun onPackMoreClicked(v: View) {
		// isRepeatClick ignores quick repeated taps.
		if (v.isRepeatClick()) {
			return
		}
		onPackMoreClick?.invoke()
	}
	
	private fun onStickerMoreClicked(v: View) {
		if (v.isRepeatClick()) {
			return
		}
		onStickerMoreClick?.invoke()
	}
	
	private fun loadPacks(statsSource: String, updateIfHasStickers: Boolean, needTranslate: Boolean) {
		// The footer is set to state 2 before the request; the pack observer sets it again when a
		// result or failure arrives.
		packAdapter?.setFooterState(2)
		searchPackViewModel.search(keyword!!, statsSource, updateIfHasStickers, needTranslate)
	}
	
	private fun loadStickers(updateIfPacksHas: Boolean) {
		// The footer set here is the pack adapter's, because the sticker grid has no footer of its
		// own.
		packAdapter?.setFooterState(2)
		searchStickerViewModel.search(updateIfPacksHas, keyword!!)
	}
	
	/**
	 * A sticker is allowed only if its authorId is non-blank, its id is not a reported sticker,
	 * and its author is not a reported user.
	 */
	private fun isSearchStickerAllowed(
		s: OnlineSticker,
		reportStickers: Set<String>,
		reportUsers: List<String>
	): Boolean {
		if (s.authorId.isNullOrBlank()) {
			return false
		}
		return !(reportStickers.contains(s.id) || reportUsers.contains(s.authorId))
	}
	
	/**
	 * A pack needs authorInfo with a non-blank id, an identifier that is not reported, and an
	 * author who is not reported.
	 */
	private fun isPackAllowed(
		pack: OnlineStickerPack,
		reportPackIds: List<String>,
		reportUsers: List<String>
	): Boolean {
		if (pack.authorInfo == null || pack.authorInfo.id.isNullOrBlank()) {
			return false
		}
		return !(reportPackIds.contains(pack.identifier) || reportUsers.contains(pack.authorInfo.id))
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Without the argument, keyword stays null.
		arguments?.getString("keyword")?.let {
			keyword = it
		}
		
		// Initialize ViewModels
		searchPackViewModel = ViewModelProvider(this).get(SearchPackViewModel::class.java)
		searchStickerViewModel = ViewModelProvider(this).get(SearchStickerViewModel::class.java)
	}
	
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		binding = PackListBinding.inflate(inflater, container, false)
		return binding?.root
	}
	
	override fun onDestroyView() {
		super.onDestroyView()
		binding = null
		footerBinding = null
	}
	
	/**
	 * Runs the report filters again over the items already shown and replaces each list with the
	 * result; if filtering throws, runCatching yields null and that list is left unchanged.
	 */
	override fun onResume() {
		super.onResume()
		viewLifecycleOwner.lifecycleScope.launch {
			packAdapter?.apply {
				if (items.isNotEmpty()) {
					// The current list is captured on the main thread; filtering on IO builds a
					// new list, and the adapter is updated after returning to the main thread.
					val itemsCopy = items
					withContext(Dispatchers.IO) {
						runCatching {
							val reportIds = listOf(*KeyValueStore.get().getArray("report_pack_ids"))
							val reportedUsers = UserHelper.getReportedUsers()
							itemsCopy.filter { item ->
								(item as? StickerPackItem)?.pack?.let {
									isPackAllowed(it, reportIds, reportedUsers!!)
								} ?: true
							}
						}.getOrNull()
					}?.let { 
						setItems(it)
						notifyDataSetChanged()
					}
				}
			}
			
			// Unlike the pack list, the stickers are filtered even when the list is empty.
			stickerAdapter?.apply {
				val itemsCopy = items
				withContext(Dispatchers.IO) {
					runCatching {
						val reportUsers = UserHelper.getReportedUsers()
						val reportStickers = LocalStickerHelper.getReportStickerIds()
						itemsCopy.filterTo(ArrayList<FeedItem<*>>()) { item ->
							(item as? StickerItem)?.let {
								isSearchStickerAllowed(it.sticker, reportStickers!!, reportUsers!!)
							} ?: true
						}
					}.getOrNull()
				}?.let { 
					setItems(it)
					notifyDataSetChanged()
				}
			}
		}
	}
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		setupViews()
		observeViewModels()
	}
	
	fun setOnPackMoreClickListener(listener: (() -> Unit)?) {
		onPackMoreClick = listener
	}
	
	fun setOnStickerMoreClickListener(listener: (() -> Unit)?) {
		onStickerMoreClick = listener
	}
	
	companion object {
		/**
		 * Stores the keyword in the arguments bundle, which onCreate reads back.
		 */
		fun newInstance(keyword: String): SearchAllFragment {
			return SearchAllFragment().apply {
				arguments = Bundle().apply {
					putString("keyword", keyword)
				}
			}
		}
	}
}
