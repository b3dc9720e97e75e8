/*
 * Shows ShareItem rows in a RecyclerView, with each holder wrapping an inflated ShareItemBinding.
 * Binding sets the row's icon resource and title, and a tap passes that row's item to the optional
 * onItemClick callback.
 */
package app.share2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import sharebinding.ShareItemBinding

class ShareAdapter(private val data: List<ShareItem>,private val onItemClick: ((ShareItem) -> Unit)?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class ShareViewHolder(val binding: ShareItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
    }
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return ShareViewHolder(ShareItemBinding.inflate(LayoutInflater.from(parent.context),parent,false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (holder is ShareViewHolder) {
            with(holder.binding) {
                // getOrNull skips binding when position is beyond data, leaving the holder's
                // earlier content in place.
                data.getOrNull(position)?.let { item ->
                    icon.setImageResource(item.icon)
                    title.setText(item.title)

                    // The listener is replaced on every bind, so a recycled holder reports its
                    // current item.
                    holder.itemView.setOnClickListener {
                        onItemClick?.invoke(item)
                    }
                }

            }
        }
    }
}
