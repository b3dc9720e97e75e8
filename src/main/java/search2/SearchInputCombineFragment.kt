/*
 * Hosts a search-history panel and a top-words panel as child fragments once its view exists, and
 * routes a tap in either panel to the single listener with the tapped text and a source tag of
 * "history" or "topword", after logging an analytics event. The history fragment is kept as a
 * field so that clearHistory can later ask that same instance to refresh.
 */
package search2

import analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.wastickerkit.keyboard.R
import app.ui.binding.SearchInputCombineBinding
import logging.Logger

class SearchInputCombineFragment : Fragment() {

    private val fragments = ArrayList<Fragment> ()
    private val historyFragment = SearchHistoryFragment()
    /**
     * Set by the parent before any panel is tapped; while it is null, taps are still tracked but
     * go nowhere.
     */
    var listener :((searchText : String, from:String)->Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent container, so the binding is held in the field declared at the
        // bottom of the class.
        binding = SearchInputCombineBinding.inflate(inflater)
        Logger.d("SearchInputCombineFragment", "fragment lifecycle = onCreateView")
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupFragments()
    }

    private fun setupFragments() {
        historyFragment.apply {
            // The second listener argument tells the parent which panel the search came from; it
            // is passed on as the analytics portal.
            onItemSelected = {
                Analytics.trackEvent("Search_Suggest_History_Click")
                listener?.invoke(it, "history")
            }
        }

        val topWordFragment = TopWordsFragment()
        topWordFragment.apply {
            setOnWordClickListener {
                Analytics.trackEvent("Search_Suggest_Item_Click")
                listener?.invoke(it, "topword")
            }
        }
        // Each panel gets its own transaction, and replace swaps out whatever is already in that
        // container, so running setup again does not stack copies.
        childFragmentManager.beginTransaction().apply {
            replace(R.id.container_history, historyFragment)
            commit()
        }
        childFragmentManager.beginTransaction().apply {
            replace(R.id.container_top_words, topWordFragment)
            commit()
        }
    }

    fun clearHistory() {
        // Works on the same instance that was placed in the history container, so it only has an
        // effect once setupFragments has run.
        historyFragment.refreshHistory()
    }

    private var binding: SearchInputCombineBinding? = null
}
