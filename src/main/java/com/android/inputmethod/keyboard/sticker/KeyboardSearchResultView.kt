/*
 * Shows sticker search results in a four-column grid sized from the keyboard height, fed by a
 * paging flow from a SearchViewModel. After inflation the view wires its click handlers and starts
 * a main-thread job that submits each page set to the adapter. Detaching cancels that job and
 * drops the view model, and attaching recreates both. showSearchResult sets the keyword and
 * refreshes the adapter, while a load-state listener toggles the loading and error views.
 */
package com.android.inputmethod.keyboard.sticker

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.paging.LoadState
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.inputmethod.keyboard.KeyboardActionListener
import com.android.inputmethod.latin.R
import com.android.inputmethod.latin.utils.ImeHelper
import app.sticker.ViewUtils
import com.calrolin.common.utils.DpUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import analytics.Analytics
import search.sticker.SearchResultAdapter
import search.sticker.SearchViewModel
import logging.Logger

class KeyboardSearchResultView(context: Context, attr: AttributeSet) : LinearLayout(context, attr) {

    private lateinit var mSearchInput: TextView

    /**
     * Setting this forces the lazy adapter to be created, so the adapter always holds the current
     * listener.
     */
    var listener: KeyboardActionListener? = null
        set(value) {
            field = value
            adapter.listener = value
        }

    /**
     * Copies the listener at creation time; later changes reach the adapter through the setter
     * above.
     */
    private val adapter: SearchResultAdapter by lazy {
        SearchResultAdapter().apply {
            listener = this@KeyboardSearchResultView.listener
        }
    }


    init {
        LayoutInflater.from(context).inflate(R.layout.C, this, true)
    }

    /**
     * Cleared on detach and recreated on attach. While cleared, keyword updates are skipped
     * through the safe call.
     */
    private var searchHelper: SearchViewModel? = SearchViewModel()

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        searchHelper = null
        // Stops page collection into the adapter. Nulling the job lets the check in
        // onAttachedToWindow start a new one.
        loadJob?.cancel()
        loadJob = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (searchHelper == null) searchHelper = SearchViewModel()
        // Skipped while the job started in onFinishInflate is still live, so only one collector
        // feeds the adapter; collectLatest drops an unfinished submit when a newer page set
        // arrives.
        if (loadJob == null) {
            loadJob = MainScope().launch {
                searchHelper?.pagingData?.collectLatest { data ->
                    adapter.submitData(data)
                }
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val resources = context.resources
        val tabIconSize = DpUtils.dp2px(50f)
        // Sums the keyboard height, dimension k, the vertical padding and a 50dp tab row. With a
        // 600px keyboard, k of 40px, no padding and 50dp converting to 150px, this gives 790px:
        // the content parent gets 790px and the whole view 940px.
        val missedHeight = ViewUtils.getKeyboardHeight(resources) +
                resources.getDimensionPixelSize(R.dimen.k) +
                paddingTop + paddingBottom + tabIconSize

        val params = layoutParams
        params.height = missedHeight + DpUtils.dp2px(50f)
        layoutParams = params
        val contentParent = requireViewById<ViewGroup>(R.id.i)
        val contentParams = contentParent.layoutParams as MarginLayoutParams
        contentParams.height = missedHeight
        contentParent.layoutParams = contentParams

        // Set here and read by showSearchResult, so that method must not run before inflation
        // finishes.
        mSearchInput = requireViewById(R.id.U)
        mSearchInput.setOnClickListener { onSearchInputClick(it) }
        val recyclerView = requireViewById<RecyclerView>(R.id.j0)
        val loading = requireViewById<View>(R.id.V)
        listOf(
            requireViewById<View>(R.id.g),
            requireViewById(R.id.k0)
        ).forEach { it.setOnClickListener { view -> onTipsClick(loading, view) } }
        recyclerView.layoutManager = GridLayoutManager(context, 4)
        val error = requireViewById<View>(R.id.C)
        val addTipsView = requireViewById<View>(R.id.d)
        addTipsView.setOnClickListener { onAddTipsClick(it) }
        recyclerView.adapter = adapter
        adapter.addLoadStateListener { combinedLoadStates ->
            CoroutineScope(Dispatchers.Main).launch {
                // Each state change waits 300ms before updating. Each view shows only while
                // refresh is Loading or Error respectively; otherwise it stays INVISIBLE and keeps
                // its space.
                delay(300)
                loading.visibility = if (combinedLoadStates.refresh is LoadState.Loading) VISIBLE else INVISIBLE
                error.visibility = if (combinedLoadStates.refresh is LoadState.Error) VISIBLE else INVISIBLE
            }
        }

        // Feed the search paging results into the adapter
        if (loadJob == null) {
            loadJob = MainScope().launch {
                searchHelper?.pagingData?.collectLatest { data ->
                    adapter.submitData(data)
                }
            }
        }
    }

    private var loadJob: Job? = null

    /**
     * While the view is detached the keyword update is skipped, but the adapter refresh still
     * runs.
     */
    fun showSearchResult(keyword: String, portal: String) {
        Analytics.logEvent("Keyboard_Search_Result_Show", mapOf("portal" to portal))
        mSearchInput.text = keyword
        searchHelper?.keyword = keyword
        adapter.refresh()
    }

    private fun onTipsClick(loadingProgress: View, view: View) {
        // Forwards code -19 with -1 coordinates to the listener, then shows the loading view; the
        // load-state listener hides it on the next state change whose refresh is not Loading.
        listener?.onCodeInput(-19, -1,  -1,    false)
        loadingProgress.visibility = View.VISIBLE
    }

    private fun onAddTipsClick(view: View) {
        Logger.log("ImeHelperOpen", "addTips click")
        ImeHelper.open(context)
    }

    private fun onSearchInputClick(view: View) {
        Log.d("SearchResult", "mSearchInput click")
    }
}
