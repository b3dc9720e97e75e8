/*
 * Shows search suggestions in a two-column staggered list, backed by a view model scoped to the
 * activity, so other fragments of that activity share its state. On view creation the adapter is
 * first built from the model's current suggestions, then later updates are collected and a load is
 * requested. Taps log an event and forward the suggestion and keyword to onSuggestClick, while
 * clearing history logs an event and delegates to the model.
 */
package search

import analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import binding.FragmentSearchSuggestBinding
import com.bratelio.sticker.widgets.SafeStaggeredGridLayoutManager
import kotlinx.coroutines.launch

class SearchSuggestFragment : Fragment() {
    private var _binding: FragmentSearchSuggestBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!
    private var adapter: SearchSuggestAdapter? = null
    var onSuggestClick: ((String, String?) -> Unit)? = null
    val viewModel: SearchSuggestViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = FragmentSearchSuggestBinding.inflate(inflater, container, false).also {
        _binding = it
    }.root

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the binding lets the view hierarchy be freed while the fragment instance
        // itself survives.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecycler()
        initData()
    }

    private fun initData() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts each time it reaches
            // STARTED again.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.suggestions.collect {
                        adapter?.submit(it)
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
        }
        // Runs once per view creation, whether or not the collector has started yet.
        viewModel.loadSuggest()
    }

    private fun setupRecycler() {
        adapter = SearchSuggestAdapter(layoutInflater,
            viewModel.suggestions.value,
            object : SearchSuggestAdapter.OnItemActionListener {
                override fun onItemClick(
                    suggestion: String?,
                    keyWord: String?,
                ) {
                    Analytics.logEvent("Search_Suggest_Item_Click")
                    // A null suggestion is dropped without calling back, while a null keyWord is
                    // passed through.
                    suggestion?.let { onSuggestClick?.invoke(it, keyWord) }
                }

                override fun onClearHistory(position: Int) {
                    Analytics.logEvent("Search_History_Clear")
                    viewModel.clearHistory()
                }
            },
        )
        binding.recyclerView.apply {
            // The qualified this is needed because inside apply a bare adapter would name the
            // RecyclerView's own property.
            adapter = this@SearchSuggestFragment.adapter
            layoutManager = SafeStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            visibility = View.VISIBLE
        }
    }

    companion object
}
