/*
 * Builds on PackBaseAdapter and swaps in its own holders only for online pack rows. The UI style
 * picks either a StyledPackViewHolder around a PackItemStyle or the default
 * OnlinePackItemViewHolder. Binding runs the parent's bind for every row first, then a
 * pack-specific bind with the shared callback. adStyle is read when a holder is created, and
 * limitEnabled when a row is bound.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wastickerkit.keyboard.R;

import app.belvenix.PlStyle102Holder;
import app.belvenix.PlStyle103Holder;
import app.belvenix.PlStyle104Holder;
import app.sticker.ViewUtils;
import app.sticker.list.OnlineStickerPackItem;
import app.sticker.list2.OnlinePackItemViewHolder;
import feed.adapter.PackBaseAdapter;
import feed.base.FeedItem;
import itemstyle.PackItemStyle;

/**
 * Online pack list with feed ads. Packs are drawn in the list UI style: styles 102, 103 and 104
 * have their own item layouts, any other style the default pack row.
 */
public class StickerWrapperAdapter extends PackBaseAdapter {

    /**
     * The one callback handed to every pack row's bind.
     */
    @NonNull
    private final PackAdCallback<OnlineStickerPackItem> listener;
    private int adStyle;
    private boolean limitEnabled;

    public StickerWrapperAdapter(LayoutInflater inflater, @NonNull PackAdCallback<OnlineStickerPackItem> listener) {
        super(inflater);
        this.listener = listener;
    }

    /** The UI style of the pack holders created from now on. */
    public void setAdStyle(int style) {
        adStyle = style;
    }

    /** With the limit on, the default row sets up no add button for the user's own packs. */
    public void setLimitEnabled(boolean enabled) {
        limitEnabled = enabled;
    }

    /**
     * Returns null for any other style, and createViewHolder takes that as the signal to use the
     * default row. Each call builds a new style object, so no two holders share one.
     */
    private static PackItemStyle packItemStyle(int style) {
        switch (style) {
            case 102:
                return new PlStyle102Holder();
            case 103:
                return new PlStyle103Holder();
            case 104:
                return new PlStyle104Holder();
            default:
                return null;
        }
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        if (OnlineStickerPackItem.isOnlineStickerPackType(viewType)) {
            // Read when the holder is made, so a later setAdStyle affects only holders created
            // after it.
            PackItemStyle style = packItemStyle(adStyle);
            if (style != null) {
                return new StyledPackViewHolder(parent, style);
            }
            return new OnlinePackItemViewHolder(inflater.inflate(R.layout.pack_online_item, parent, false), false);
        }
        return super.createViewHolder(inflater, parent, viewType);
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, FeedItem item) {
        // The parent's bind runs first for every row, pack rows included, before the pack-specific
        // bind below.
        super.bindViewHolder(holder, item);
        if (!(item instanceof OnlineStickerPackItem)) {
            return;
        }
        OnlineStickerPackItem packItem = (OnlineStickerPackItem) item;
        // limitEnabled is read at bind time and reaches only the default row; styled rows do not
        // receive it.
        if (holder instanceof OnlinePackItemViewHolder) {
            ((OnlinePackItemViewHolder) holder).bind2(packItem, listener, limitEnabled);
        } else if (holder instanceof StyledPackViewHolder) {
            ((StyledPackViewHolder) holder).bind(packItem, listener);
        }
    }

    /** A pack row drawn by a PackItemStyle; a tap on the row opens the pack (onAdDismissed). */
    private static class StyledPackViewHolder extends RecyclerView.ViewHolder {
        private final PackItemStyle style;
        private final View styleView;

        StyledPackViewHolder(ViewGroup parent, PackItemStyle style) {
            // The row root is a FrameLayout made in code. A style that yields no view leaves it
            // empty, but it still takes taps.
            super(new FrameLayout(parent.getContext()));
            this.style = style;
            // Row params are set by hand because the FrameLayout is not inflated against the
            // RecyclerView parent.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            styleView = style.createView(parent.getContext());
            if (styleView != null) {
                ((FrameLayout) itemView).addView(styleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        void bind(OnlineStickerPackItem item, PackAdCallback<OnlineStickerPackItem> listener) {
            // bindView is skipped when the style made no view.
            if (styleView != null) {
                style.bindView(styleView, item, listener);
            }
            // The click listener is replaced on each bind, so a recycled holder opens the pack it
            // shows now. Taps that ViewUtils.isRepeatClick flags are ignored.
            itemView.setOnClickListener(view -> {
                if (!ViewUtils.isRepeatClick(view)) {
                    listener.onAdDismissed(item);
                }
            });
        }
    }
}
