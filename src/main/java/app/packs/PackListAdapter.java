/*
 * Adapter for the online pack list that adds two view types to those of PackBaseAdapter: online
 * pack rows and compose rows. createViewHolder picks the holder by view type and falls back to the
 * base class. bindViewHolder lets the base class bind first, then binds a row only when holder and
 * item types match. Recycled compose holders are released through recycle. The portal and
 * recommend flags set by the fragment shape how pack rows look.
 */
package app.packs;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wastickerkit.keyboard.R;

import app.sticker.list.ComposeItem;
import app.sticker.list.OnlineStickerPackItem;

import compose.ComposeViewHolder;

import feed.adapter.PackBaseAdapter;
import feed.base.FeedItem;

import app.sticker.list2.OnlinePackItemViewHolder;

public class PackListAdapter extends PackBaseAdapter {

    /**
     * Given to every pack holder on bind; it receives the row's taps and action codes.
     */
    @NonNull
    private final PackAdCallback<OnlineStickerPackItem> clickListener;

    private boolean recommend = false;
    private String portal;

    public PackListAdapter(LayoutInflater inflater, @NonNull PackAdCallback<OnlineStickerPackItem> clickListener) {
        super(inflater);
        this.clickListener = clickListener;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof ComposeViewHolder) {
            ((ComposeViewHolder) holder).recycle();
        }
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        if (OnlineStickerPackItem.isOnlineStickerPackType(viewType)) {
            // The like display is fixed when a holder is created, so the portal must be set before
            // the first rows are built.
            boolean showLike = "portal_search_recommend".equals(portal);
            return new OnlinePackItemViewHolder(inflater.inflate(R.layout.pack_online_item, parent, false),showLike);
        } else if (ComposeItem.Type.isType(viewType)) {
            return new ComposeViewHolder(inflater.inflate(R.layout.item_compose_view, parent, false));
        }
        return super.createViewHolder(inflater, parent, viewType);
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, FeedItem item) {
        // A pack item reaching a compose holder, or the reverse, is left as the base class bound
        // it.
        super.bindViewHolder(holder, item);
        if (holder instanceof OnlinePackItemViewHolder && item instanceof OnlineStickerPackItem) {
            ((OnlinePackItemViewHolder) holder).bind2((OnlineStickerPackItem) item, clickListener, recommend);
        } else if (holder instanceof ComposeViewHolder && item instanceof ComposeItem) {
            ((ComposeViewHolder) holder).bind((ComposeItem) item);
        }
    }

    /**
     * recommend is read at each bind, so a change reaches rows only when they are bound again.
     */
    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }

    public void setPortal(String portal) {
        this.portal = portal;
    }
}
