/*
 * Base type for the operation rows of the pack detail list; the adapter calls bind with the row
 * item and the action listener.
 */
package com.bratelio.sticker.moudle.detail;

import android.view.View;

import app.sticker.list.StickerPackRowItem;
import androidx.recyclerview.widget.RecyclerView;

public abstract class OperateViewHolder  extends RecyclerView.ViewHolder {
    public OperateViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(StickerPackRowItem stickerPackRowItem, StickerPreviewAdapter.StickerActionListener listener);
}
