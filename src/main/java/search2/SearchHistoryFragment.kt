/*
 * Shows the saved search history as a horizontal list, lets the user pick an entry or clear them
 * all, and hides itself while the list is empty. onCreateView inflates the binding, then
 * onViewCreated calls initViews, which builds the adapter from SearchApi, wires the delete button
 * and list, and registers a visibility observer. A tap goes from the view holder's click listener
 * through the adapter's onItemClick to the host's onItemSelected.
 */
package search2

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.SearchApi
import app.sticker.ItemSpacingDecoration
import app.ui.binding.StyleSearchHistoryBinding
import com.wastickerkit.keyboard.R
import com.bratelio.sticker.utils.extensions.dpToPx

class SearchHistoryFragment : Fragment() {

    /**
     * Set by the host and called with the tapped entry's text; while null, taps do nothing.
     */
    var onItemSelected: ((String) -> Unit)? = null

    private var binding: StyleSearchHistoryBinding? = null

    /**
     * Stays null until onViewCreated runs initViews, so calling refreshHistory earlier has no
     * effect.
     */
    var adapter: HistoryAdapter? = null
        private set

    private fun initViews() {
        adapter = HistoryAdapter(SearchApi.getSearchHistory()).apply {
            setOnItemClick { onItemSelected?.invoke(it) }
        }

        binding?.let {
            it.del.setOnClickListener {
                // Empties the adapter's list and the stored history, then notifies so the observer
                // hides the view.
                adapter?.data?.clear()
                SearchApi.clearSearchHistory()
                adapter?.notifyDataSetChanged()
            }

            it.recyclerview.apply {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                this.adapter = this@SearchHistoryFragment.adapter
                addItemDecoration(ItemSpacingDecoration(5f.dpToPx(), 1))
            }
        }

        // Hide the whole history view when there is nothing to show
        adapter?.registerAdapterDataObserver(object: RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                // Clearing and refreshing both call notifyDataSetChanged, which reaches onChanged;
                // range-specific notifications would not run this method.
                binding?.root?.isVisible = adapter?.itemCount != 0
            }
        })
        // Sets the starting visibility, because the observer only reacts to later changes.
        binding?.root?.isVisible = adapter?.itemCount != 0
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshHistory() {
        // Swaps in a new list, which the delete button later clears in place.
        adapter?.data = SearchApi.getSearchHistory()
        adapter?.notifyDataSetChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = StyleSearchHistoryBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The item layout must contain R.id.text, or the !! throws when the holder is created.
         */
        private val textView: AppCompatTextView = itemView.findViewById<AppCompatTextView>(R.id.text)!!

        fun bind(text: String) {
            textView.text = text
        }
    }

    class HistoryAdapter(var data: MutableList<String>) : RecyclerView.Adapter<HistoryViewHolder>() {

        private var onItemClick: ((String) -> Unit)? = null

        fun setOnItemClick(listener: ((String) -> Unit)?) {
            onItemClick = listener
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
            return LayoutInflater.from(parent.context).inflate(R.layout.item_search_history, parent, false).let {
                HistoryViewHolder(it).apply {
                    itemView.setOnClickListener {
                        // The position is read when the tap happens, so it matches the current
                        // data after a refresh; NO_POSITION means the holder is not bound to an
                        // item, so the tap is ignored.
                        val pos = bindingAdapterPosition
                        if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                        onItemClick?.invoke(this@HistoryAdapter.data[pos])
                    }
                }
            }
        }

        override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
            holder.bind(data[position])
        }

        override fun getItemCount(): Int {
            return data.size
        }
    }
}
