/*
 * Runs the search screen: a text field with a suggestion list underneath, swapped for a results
 * list once a search is made, plus a banner ad above them. The suggestion fragment is placed in
 * the container once and then only hidden or shown; each search adds a fresh SearchCombineFragment
 * on top, and clearing the text removes it again. `handleBack` lets the host undo a search before
 * leaving the screen. The banner is requested on every resume and unregistered on every pause.
 * Loaded banners arrive through `adCallback` and are drawn on the main thread by
 * `onBannerAdLoaded`.
 */
package com.bratelio.sticker.moudle.search

import ad.AdLoadError
import app.ad.view.AdViewHelper
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.ad.AdInfo
import app.ad.AdWrapper
import app.sticker.KeyboardUtils
import app.sticker.ViewUtils
import app.ui.binding.SearchContainerBinding
import adcallback.StickerLoadCallback
import com.wastickerkit.keyboard.R
import com.bratelio.sticker.utils.extensions.isRepeatClick
import com.bratelio.sticker.widgets.SimpleTextWatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import admanager.AdManager
import analytics.Analytics
import placement.AdPlacementUtils
import adrender.AdRenderer
import search.SearchSuggestFragment
import logging.Logger

class SearchContainerFragment : Fragment() {

    private var binding: SearchContainerBinding? = null
    private var suggestFragment: SearchSuggestFragment? = null
    private var combineFragment: SearchCombineFragment? = null
    private var adWrapper: AdWrapper? = null

    /**
     * The same callback instance is registered in loadBannerAd and removed in onPause, so each
     * resume/pause cycle attaches and detaches exactly this object.
     */
    private val adCallback = object : StickerLoadCallback() {
        override fun onAdShown(adWrapper: AdWrapper) {
            AdManager.getInstance().notifyShown(AdPlacementUtils.createAdInfo("sb1"))
        }

        // Failures served from cache are ignored; a real load failure requests the same placement
        // again, passing 2000L where the first request in loadBannerAd passes 0L.
        override fun onAdLoadFailed(adInfo: AdInfo, cache: Boolean, adError: AdLoadError) {
            if (cache) {
                return
            }
            Logger.d("SearchContainFra", "onAdLoadFailed: " + adInfo.pid)
            AdManager.getInstance().loadAd(adInfo, 2000L, AdPlacementUtils.loadConfig())
        }

        // Only forwards the wrapper; the view work is posted to the main thread by
        // onBannerAdLoaded.
        override fun onAdLoaded(adInfo: AdInfo, adWrapper: AdWrapper, cached: Boolean) {
            onBannerAdLoaded(adWrapper)
        }
    }

    private fun setupViews() {
        // A tapped suggestion is written into the input and searched at once, passing the
        // suggestion's own source string through to analytics.
        suggestFragment = SearchSuggestFragment().apply {
            onSuggestClick = { keyword, source ->
                binding!!.searchInput.setText(keyword)
                binding!!.searchInput.clearFocus()
                KeyboardUtils.hideKeyboard(activity, listOf<View>(binding!!.searchInput))
                performSearch(keyword, source)
            }
        }
        // Added once per view; later transactions only hide or show this instance, so it keeps its
        // state while results are on screen.
        childFragmentManager.beginTransaction().replace(R.id.container, suggestFragment!!).commit()

        val searchInput = binding!!.searchInput

        // The argument only becomes the hint, not the text, so pressing the action key with an
        // empty field searches nothing: performSearch sees blank text and returns false.
        val searchWord = arguments?.getString(KEY_SEARCH_WORD)
        if (!TextUtils.isEmpty(searchWord)) {
            binding!!.searchInput.hint = searchWord
        }
        // The listener returns performSearch's result, so the editor action counts as handled only
        // when a non-blank word was searched.
        searchInput.setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
            performSearch(binding!!.searchInput.text.toString(), "active")
        }
        searchInput.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                val text = binding!!.searchInput.text
                // Typing text never starts a search by itself; it only reveals the clear button.
                // Text that becomes blank (for example via the clear button below) removes the
                // results and brings back the suggestions.
                if (text != null && !text.isBlank()) {
                    binding!!.searchInputClear.visibility = View.VISIBLE
                } else {
                    binding!!.searchInputClear.visibility = View.INVISIBLE
                    showSuggestFragment()
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // Setting empty text fires afterTextChanged above, which in turn calls
        // showSuggestFragment.
        binding!!.searchInputClear.setOnClickListener { binding!!.searchInput.setText("") }
        binding!!.searchBarBack.setOnClickListener { v: View ->
            if (v.isRepeatClick()) return@setOnClickListener
            if (ViewUtils.isActivityDead(activity)) return@setOnClickListener
            Analytics.logEvent("Search_Exit")
            KeyboardUtils.hideKeyboard(activity, listOf<View>(binding!!.searchInput))
            requireActivity().onBackPressed()
        }
        KeyboardUtils.showKeyboard(context, binding!!.searchInput)
    }

    private fun loadBannerAd() {
        val adInfo = AdPlacementUtils.createAdInfo("sb1")
        AdManager.getInstance().register(adInfo)
        AdManager.getInstance().setAdCallback(adInfo, adCallback)
        AdManager.getInstance().loadAd(adInfo, 0L, AdPlacementUtils.loadConfig())
    }

    /**
     * Each accepted search builds a new results fragment for the word; any earlier one is removed
     * in the same transaction, so at most one results fragment is added to the container at a
     * time.
     */
    private fun performSearch(word: String?, source: String?): Boolean {
        if (word == null || word.isBlank()) {
            return false
        }
        Analytics.logMapEvent("Search_Input_Action", mapOf("portal" to (source ?: "unknown")))
        binding!!.searchInput.clearFocus()
        KeyboardUtils.hideKeyboard(activity, listOf<View>(binding!!.searchInput))
        val fragmentManager = childFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        if (combineFragment != null && combineFragment!!.isAdded) {
            fragmentTransaction.remove(combineFragment!!)
        }
        fragmentTransaction.hide(suggestFragment!!)
        combineFragment = SearchCombineFragment.newInstance(word)
        fragmentTransaction.add(R.id.container, combineFragment!!)
        fragmentTransaction.commit()
        return true
    }

    /**
     * Removes the results fragment whenever one has been created, even if it is no longer added;
     * the field keeps its reference, which is why handleBack also checks isAdded.
     */
    private fun showSuggestFragment() {
        val fragmentManager = childFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        if (combineFragment != null) {
            fragmentTransaction.remove(combineFragment!!)
        }
        fragmentTransaction.show(suggestFragment!!)
        fragmentTransaction.commit()
    }

    /**
     * Meant for the host's back handling: true means back was used to leave results and return to
     * suggestions; false means no results are showing and the host should go back as usual.
     */
    fun handleBack(): Boolean {
        if (combineFragment != null && combineFragment!!.isAdded) {
            showSuggestFragment()
            return true
        }
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = SearchContainerBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroy() {
        // Releases the wrapper kept by onBannerAdLoaded; it is null if no banner was ever drawn.
        AdRenderer.release(adWrapper)
        if (binding != null && binding!!.adView != null) {
            AdViewHelper.detach(binding!!.adView)
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Paired with onResume: the ad is only registered and loading while the fragment is resumed.
     */
    override fun onPause() {
        super.onPause()
        AdManager.getInstance().removeAdCallback(adCallback)
        AdManager.getInstance().unregister(AdPlacementUtils.createAdInfo("sb1"))
    }

    override fun onResume() {
        super.onResume()
        loadBannerAd()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun requireBinding(): SearchContainerBinding {
        return binding!!
    }

    /**
     * Runs in the view's lifecycle scope and bails out if the fragment is detached, the view
     * binding is gone or the ad container is disabled. Otherwise it keeps the wrapper for release
     * in onDestroy, clears any previous banner and renders the new one with the same placement id
     * used elsewhere in this class.
     */
    private fun onBannerAdLoaded(adWrapper: AdWrapper): Job {
        return viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            if (!isAdded) return@launch
            if (binding == null) return@launch
            if (!requireBinding().adView.isEnabled) return@launch
            this@SearchContainerFragment.adWrapper = adWrapper
            requireBinding().adView.removeAllViews()
            requireBinding().adView.visibility = View.VISIBLE
            requireBinding().adBadge.visibility = View.VISIBLE
            val contentView = View.inflate(requireContext(), R.layout.ads_banner_content, null)
            AdRenderer.render(requireContext(), requireBinding().adView, contentView, adWrapper, "sb1")
        }
    }

    companion object {
        private const val KEY_SEARCH_WORD = "searchWord"
        /**
         * The word may be null; setupViews then leaves the default hint.
         */
        fun newInstance(searchWord: String?): SearchContainerFragment {
            val f = SearchContainerFragment()
            val bundle = Bundle()
            bundle.putString(KEY_SEARCH_WORD, searchWord)
            f.arguments = bundle
            return f
        }
    }
}
