/*
 * Shows a list of ActionItem rows in a RecyclerView, inflating one ActionItemBinding per holder
 * and filling it in onBindViewHolder. A tap on a row hands that row's item to the optional
 * onItemClick callback.
 */
package app.share2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import sharebinding.ActionItemBinding

class ActionAdapter(private val data: List<ActionItem>,private val onItemClick: ((ActionItem) -> Unit)?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class ActionViewHolder(val binding: ActionItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
    }
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return ActionViewHolder(ActionItemBinding.inflate(LayoutInflater.from(parent.context),parent,false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (holder is ActionViewHolder) {
            with(holder.binding) {
                // getOrNull skips a position past the end of data. Rows keyed "Footer" show
                // footerIcon and footerExtra and hide icon, and other rows do the reverse.
                // isInvisible keeps the hidden view's space. Both branches set every view because
                // a recycled holder still carries its previous row's state.
                data.getOrNull(position)?.let { item ->
                    if (item.key == "Footer") {
                        icon.isInvisible = true
                        footerIcon.isVisible = true
                        footerExtra.isVisible = true
                        footerIcon.setImageResource(item.icon)
                    } else {
                        footerIcon.isInvisible = true
                        footerExtra.isInvisible = true
                        icon.isVisible = true
                        icon.setImageResource(item.icon)
                    }
                    title.setText(item.title)

                    adBadge.isVisible = item.isShowAd
                    holder.itemView.setOnClickListener {
                        onItemClick?.invoke(item)
                    }
                }

            }
        }
    }
}
