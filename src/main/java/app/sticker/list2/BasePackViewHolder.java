/*
 * Common supertype for pack-row view holders; it only passes the row view on to
 * RecyclerView.ViewHolder.
 */
package app.sticker.list2;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the pack-row holders.
 */
public abstract class BasePackViewHolder extends RecyclerView.ViewHolder {

    public BasePackViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
