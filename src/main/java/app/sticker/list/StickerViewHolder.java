/*
 * Abstract RecyclerView holder for sticker rows that only passes the item view to the framework
 * holder.
 */
package app.sticker.list;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class StickerViewHolder extends RecyclerView.ViewHolder {

    public StickerViewHolder(@NonNull View itemView) {
        super(itemView);
    }

}
