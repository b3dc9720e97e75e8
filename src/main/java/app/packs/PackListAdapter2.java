/*
 * Extends the feed adapter so that link items render as pack rows while every other view type goes
 * to the base adapter. Link rows are bound with the callback given at construction; base binding
 * runs first, then the pack-specific bind.
 */
package app.packs;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wastickerkit.keyboard.R;

import feed.adapter.PackBaseAdapter;

import app.sticker.list2.PackViewHolder;

import feed.base.FeedItem;

import app.sticker.list.LinkItem;

public class PackListAdapter2 extends PackBaseAdapter {

    @NonNull
    private final PackAdCallback<LinkItem> clickListener;

    public PackListAdapter2(LayoutInflater layoutInflater, @NonNull PackAdCallback<LinkItem> listener) {
        super(layoutInflater);
        clickListener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup, int viewType) {
        if (LinkItem.isLinkType(viewType)) {
            return new PackViewHolder(layoutInflater.inflate(R.layout.sticker_wa_packs_list_item, viewGroup, false));
        }

        return super.createViewHolder(layoutInflater, viewGroup, viewType);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, FeedItem feedItem) {
        super.bindItem(holder, feedItem);

        // Both checks must pass, so a link row bound with a non-link item gets only the base
        // binding.
        if (holder instanceof PackViewHolder && feedItem instanceof LinkItem) {
            ((PackViewHolder) holder).bind((LinkItem) feedItem, clickListener);
        }
    }
}
