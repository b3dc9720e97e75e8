/*
 * Extends StickerFeedAdapter so that selectable online sticker rows get StickerViewHolder2 cells.
 * Every other view type is created and bound by the parent. uiStyle is copied into each holder
 * when the holder is created, not when it is bound.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wastickerkit.keyboard.R;

import app.sticker.list.SelectableOnlineStickerItem;
import app.sticker.mix.StickerViewHolder2;
import feed.base.FeedItem;

/**
 * Sticker feed whose online stickers are drawn by StickerViewHolder2 in the list UI style; the
 * other rows are those of StickerFeedAdapter.
 */
public class StickerSelectionAdapter extends StickerFeedAdapter<SelectableOnlineStickerItem> {
    private int uiStyle;

    public StickerSelectionAdapter(@NonNull LayoutInflater layoutInflater, ItemListener<SelectableOnlineStickerItem> listener) {
        super(layoutInflater, listener);
    }

    /** The style of the sticker holders created from now on. */
    public void setUiStyle(int style) {
        // Holders that already exist keep their old style. Set this before the list inflates its
        // rows, or only later rows will use the new style.
        uiStyle = style;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolderByType(LayoutInflater fdInflater, ViewGroup parent, int viewType) {
        if (SelectableOnlineStickerItem.isSelectableOnlineStickerType(viewType)) {
            StickerViewHolder2<SelectableOnlineStickerItem> holder =
                    new StickerViewHolder2<>(fdInflater.inflate(R.layout.sticker_selection_viewholder, parent, false));
            holder.setUiStyle(uiStyle);
            return holder;
        }
        return super.createViewHolderByType(fdInflater, parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void bindViewHolder(RecyclerView.ViewHolder holder, FeedItem item) {
        // Both checks are needed. The typed bind runs only when the holder and the item match; any
        // other pairing falls back to the parent's binding.
        if (holder instanceof StickerViewHolder2 && item instanceof SelectableOnlineStickerItem) {
            ((StickerViewHolder2<SelectableOnlineStickerItem>) holder).bind((SelectableOnlineStickerItem) item, itemListener);
        } else {
            super.bindViewHolder(holder, item);
        }
    }
}
