package com.bratelio.sticker.moudle.detail;

import android.view.View;

import app.sticker.list.StickerPackRowItem;
import stickerlist.BaseItemViewHolder;

/**
 * Base for pack operation rows. bind receives the adapter's listener, which may be null.
 */
public abstract class OperateViewHolder  extends BaseItemViewHolder {
    public OperateViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(StickerPackRowItem stickerPackRowItem, StickerPreviewAdapter.StickerActionListener listener);
}
