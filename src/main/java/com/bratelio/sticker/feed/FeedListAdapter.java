package com.bratelio.sticker.feed;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;
import java.util.List;

import feed.base.FeedItem;

/**
 * A {@link FeedHeaderFooterItems} over {@link FeedItem} rows. Subclasses create item holders in
 * {@link #createViewHolderByType} and pass holders they keep to {@link #trackHolder}.
 */
public abstract class FeedListAdapter extends FeedHeaderFooterItems<FeedItem, Object> {

    public FeedListAdapter(LayoutInflater layoutInflater) {
        super(layoutInflater);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return createViewHolderByType(inflater, parent, viewType);
    }

    /**
     * Creates the holder of an item row; a type no subclass handles falls through to the base
     * chain, which gives an empty row.
     */
    protected RecyclerView.ViewHolder createViewHolderByType(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return super.createViewHolder(inflater, parent, viewType);
    }

    protected void trackHolder(RecyclerView.ViewHolder holder) {
        registerViewHolder(holder);
    }

    /**
     * Appends the item without notifying.
     */
    public void addItem(FeedItem item) {
        addItem(getItems().size(), item);
    }

    /**
     * Adds to the end those of {@code added} that are not in the list yet, then announces their
     * rows. Callers use it both on its own and after adding the items themselves.
     */
    @Override
    public void appendItems(List<?> added) {
        if (added == null) {
            return;
        }
        List<FeedItem> items = getItems();
        for (Object item : added) {
            if (item instanceof FeedItem && !items.contains(item)) {
                items.add((FeedItem) item);
            }
        }
        super.appendItems(added);
    }

    /**
     * Announces rows for items already added; adds nothing.
     */
    public void cacheItems(List<?> added) {
        super.appendItems(added);
    }

    public void notifyItemsAppended(List<?> added) {
        super.appendItems(added);
    }

    public void notifyAppended(List<?> added) {
        super.appendItems(added);
    }

    public void notifyItemsChanged() {
        notifyDataSetChanged();
    }

    /**
     * Keeps only the given items, without notifying.
     */
    public void retainItems(Collection<?> items) {
        getItems().retainAll(items);
    }

    public boolean hasLoadedItems() {
        return hasItems();
    }

    /**
     * Drops every item after the first {@code max}, without notifying.
     */
    public void setMaxItemCount(int max) {
        List<FeedItem> items = getItems();
        if (max >= 0 && items.size() > max) {
            items.subList(max, items.size()).clear();
        }
    }

    public void updateState(int state) {
        setFooterState(state);
    }

    /**
     * Same as {@link #updateState(int)}; the flag is not used by this class.
     */
    public void updateState(int state, boolean force) {
        setFooterState(state);
    }

    public void setLoadState(int state) {
        setFooterState(state);
    }

    /**
     * Hook for the host's resume; the base needs nothing from it.
     */
    public void onResume() {
    }

    /**
     * Hook for the host's pause; the base needs nothing from it.
     */
    public void onPause() {
    }
}
