/*
 * Shows search suggestions as two kinds of row, chosen by flag. A flag-0 suggestion is a tag cell
 * whose key is reported as a "suggest" click. Any other flag gives a full-width history row whose
 * keywords scroll horizontally and are reported as "history" clicks, with a delete button that
 * reports the row's position. Rows come from submit, which init calls and which callers must
 * follow with a notify. Each suggestion's "history" extra supplies its keywords.
 */
package search

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.sticker.ItemSpacingDecoration
import app.ui.binding.StyleSearchHistoryBinding
import app.ui.binding.TitleBinding
import com.bratelio.sticker.pojo.SearchSuggest
import com.wastickerkit.keyboard.R
import com.bratelio.sticker.utils.extensions.dpToPx
import search2.SearchHistoryFragment

/**
 * Suggestion rows of the search page: a flag-0 suggestion is a tag shown as one cell, any other
 * flag is the history entry, shown full width with its keywords and a delete button. History
 * entries without keywords are left out.
 */
class SearchSuggestAdapter(
    private val inflater: LayoutInflater,
    suggests: List<SearchSuggest>,
    private val listener: OnItemActionListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnItemActionListener {
        /**
         * [suggestion] is the chosen keyword, [keyWord] where it came from ("suggest" or
         * "history").
         */
        fun onItemClick(suggestion: String?, keyWord: String?)

        /**
         * position is the adapter position of the history row whose delete button was tapped.
         */
        fun onClearHistory(position: Int)
    }

    private val items = ArrayList<SearchSuggest>()

    init {
        submit(suggests)
    }

    /**
     * Replaces the rows; the caller notifies.
     */
    fun submit(suggests: List<SearchSuggest>?) {
        items.clear()
        // For example, a flag-1 suggestion whose history extra is empty or missing is dropped,
        // while every flag-0 suggestion is kept. A null list leaves no rows.
        suggests?.filterTo(items) { it.flag == 0 || historyOf(it).isNotEmpty() }
    }

    /**
     * Entries of the extra that are not strings are dropped, and a missing or non-list extra gives
     * an empty list. A new list is built on each call.
     */
    private fun historyOf(suggest: SearchSuggest): MutableList<String> =
        (suggest.extras.getExtra("history") as? List<*>)?.filterIsInstance<String>()?.toMutableList()
            ?: mutableListOf()

    /**
     * This must agree with onBindViewHolder, which binds a tag holder only to flag-0 items and a
     * history holder to all others.
     */
    override fun getItemViewType(position: Int): Int =
        if (items[position].flag == 0) TYPE_TAG else TYPE_HISTORY

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_TAG) {
            return TagViewHolder(TitleBinding.bind(inflater.inflate(R.layout.item_top_words, parent, false)))
        }
        val binding = StyleSearchHistoryBinding.inflate(inflater, parent, false)
        // The history row spans both columns of the staggered grid.
        (binding.root.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.isFullSpan = true
        binding.recyclerview.layoutManager =
            LinearLayoutManager(parent.context, LinearLayoutManager.HORIZONTAL, false)
        binding.recyclerview.addItemDecoration(ItemSpacingDecoration(5f.dpToPx(), 1))
        return HistoryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val suggest = items[position]
        when (holder) {
            is TagViewHolder -> {
                val key = suggest.key
                holder.binding.title.text = key
                holder.binding.layout.setOnClickListener { listener.onItemClick(key, "suggest") }
            }

            is HistoryViewHolder -> {
                // A new history adapter is set on each bind, so a recycled row shows only this
                // suggestion's keywords.
                holder.binding.recyclerview.adapter =
                    SearchHistoryFragment.HistoryAdapter(historyOf(suggest)).apply {
                        setOnItemClick { listener.onItemClick(it, "history") }
                    }
                holder.binding.del.setOnClickListener {
                    // The position is read at click time because rows may have moved since
                    // binding. NO_POSITION, seen during a pending layout, is ignored.
                    val pos = holder.bindingAdapterPosition
                    if (pos != RecyclerView.NO_POSITION) listener.onClearHistory(pos)
                }
            }
        }
    }

    class TagViewHolder(val binding: TitleBinding) : RecyclerView.ViewHolder(binding.root)

    class HistoryViewHolder(val binding: StyleSearchHistoryBinding) : RecyclerView.ViewHolder(binding.root)

    companion object {
        private const val TYPE_TAG = 0
        private const val TYPE_HISTORY = 1
    }
}
