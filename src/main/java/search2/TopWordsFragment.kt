/*
 * Shows suggested search words in a two-column grid fed by a SearchSuggestViewModel. onViewCreated
 * starts collecting the model's suggestions and requests a first load, and the random button
 * requests another. Each non-empty list is applied on the main thread, and the RecyclerView
 * adapter is built on first use. Word taps go to the callback set through setOnWordClickListener.
 */
package search2

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import logging.Logger
import app.search.SearchSuggestAdapter
import app.sticker.ItemSpacingDecoration
import app.ui.binding.TopWordsBinding
import com.bratelio.sticker.pojo.SearchSuggest
import com.bratelio.sticker.utils.extensions.dpToPx
import com.bratelio.sticker.utils.extensions.setGoneIf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import search.SearchSuggestViewModel

private const val TAG = "TopWordsFragment"

class TopWordsFragment : Fragment() {
    private var binding: TopWordsBinding? = null
    private var adapter: SearchSuggestAdapter? = null
    private var onWordClick: ((String) -> Unit)? = null
    private val viewModel = SearchSuggestViewModel()

    private fun setupRecyclerView() {
        adapter = SearchSuggestAdapter()
        binding?.rv?.adapter = adapter
        binding?.rv?.addItemDecoration(ItemSpacingDecoration(8f.dpToPx(), 2))
        binding?.rv?.layoutManager = GridLayoutManager(context, 2)

        // The callback is handed to the adapter only here, on the first non-empty list.
        // setOnWordClickListener must therefore be called before then for taps to reach it.
        adapter?.setClickListener(onWordClick)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = TopWordsBinding.inflate(inflater)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        lifecycleScope.launch {
            viewModel.enabled = false
            viewModel.suggestions.collect {
                Logger.d(TAG, "it size = ${it.size}")
                updateTopWords(it)
            }
        }

        loadData()
    }

    private fun bindClickListeners() {
        binding?.random?.setOnClickListener { onLoadClicked(it) }
    }

    private fun onLoadClicked(view: View) {
        Logger.d(TAG, "loadData")
        loadData()
    }

    private fun loadData() {
        viewModel.loadSuggest()
    }

    @SuppressLint("NotifyDataSetChanged")
    private suspend fun updateTopWords(list: List<SearchSuggest>?) = withContext(Dispatchers.Main) {
        // A null or empty list leaves the grid and the topWords visibility as they were.
        if (list.isNullOrEmpty()) return@withContext

        // The adapter, spacing decoration and layout manager are set up only once, when the first
        // non-empty list arrives.
        if (binding?.rv?.adapter == null) setupRecyclerView()
        Logger.d(TAG, "data list = $list")
        binding?.topWords?.setGoneIf(false)
        adapter?.setSuggestions(list)
        adapter?.notifyDataSetChanged()
    }

    fun setOnWordClickListener(function: ((String) -> Unit)?) {
        this.onWordClick = function
    }
}
