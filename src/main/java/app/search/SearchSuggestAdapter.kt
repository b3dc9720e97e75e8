/*
 * Binds SearchSuggest items into title rows and forwards a tapped row's key to a listener. The
 * owner supplies the list and the listener through setters, and binding reads the list by
 * position.
 */
package app.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.TitleBinding
import com.wastickerkit.keyboard.R
import com.bratelio.sticker.pojo.SearchSuggest
import com.bratelio.sticker.utils.extensions.resetBackground

/**
 * Adapter displaying search suggestion rows and handling clicks.
 */
class SearchSuggestAdapter : RecyclerView.Adapter<SearchSuggestAdapter.SuggestViewHolder>() {

    private var suggestions: List<SearchSuggest>? = null
    private var clickListener: ((String) -> Unit)? = null

    class SuggestViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val binding: TitleBinding = TitleBinding.bind(itemView)
        fun getBinding() = binding
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_top_words, parent, false)
        return SuggestViewHolder(view)
    }

    override fun onBindViewHolder(holder: SuggestViewHolder, position: Int) {
        // With no list set nothing binds, and getItemCount reports 0 in that case anyway.
        val suggest = suggestions?.get(position) ?: return
        val text = suggest.key
        holder.getBinding().title.text = text
        holder.getBinding().layout.resetBackground()
        holder.getBinding().layout.setOnClickListener {
            // Assumes a non-null key; a null key throws only when the row is tapped.
            clickListener?.invoke(text!!)
        }
        // The first three suggestions are marked as hot
        if (position < 3) {
            holder.getBinding().title.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.icon_search_topword, 0, R.drawable.icon_search_hot, 0
            )
        } else {
            // Clears the end icon because recycled holders may still carry the hot drawable from a
            // top position.
            holder.getBinding().title.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.icon_search_topword, 0, 0, 0
            )
        }
    }

    override fun getItemCount(): Int {
        return suggestions?.size ?: 0
    }

    fun setSuggestions(list: List<SearchSuggest>?) {
        // Only swaps the reference; the adapter is not notified here, so the caller must trigger a
        // refresh.
        suggestions = list
    }

    fun setClickListener(listener: ((String) -> Unit)?) {
        clickListener = listener
    }
}
