package com.bratelio.sticker.feed;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import feed.base.FeedItem;
import feed.base.StateFeedItem;

/**
 * A RecyclerView adapter over a list of feed items with an optional header row (set
 * {@link #headerItem}) and a footer row that shows the paging state ({@link #setFooterState}).
 * Rows are [header] + items + [footer]; an item's view type is its {@link FeedItem#getViewType()}.
 *
 * <p>Changing the list (add, insert, remove-all, clear) does not notify; callers notify afterwards
 * (appendItems, refresh, notifyDataSetChanged), except removeItem and the refresh calls, which do.
 *
 * <p>Subclasses name their hooks differently, so creating and binding item rows go through chains
 * of methods whose defaults call the next one: onCreateViewHolder(inflater, parent, type),
 * onCreateItemViewHolder, createViewHolder, createTagViewHolder; and onBindItemViewHolder,
 * bindItem, bindViewHolder. Override any of them and call super to fall through.
 *
 * @param <T>  the item type, normally a {@link FeedItem}
 * @param <FD> not used by this class
 */
public abstract class FeedHeaderFooterItems<T, FD> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int HEADER = Integer.MIN_VALUE + 1;
    public static final int FOOTER = Integer.MIN_VALUE + 2;
    public static final int LOADING = Integer.MIN_VALUE + 3;

    protected StateFeedItem headerItem;
    protected StateFeedItem footerItem = new StateFeedItem(FOOTER);

    private final LayoutInflater layoutInflater;
    private final List<T> itemList = new ArrayList<>();
    private FeedViewHolder.FooterActionListener footerActionListener;
    private boolean footerEnabled = true;
    private boolean loadMoreEnabled = true;

    public FeedHeaderFooterItems(LayoutInflater layoutInflater) {
        this.layoutInflater = layoutInflater;
    }

    /**
     * The live list: changes to it show after the next notify.
     */
    public List<T> getItems() {
        return itemList;
    }

    public void setItems(List<? extends T> items) {
        itemList.clear();
        addItems(items);
    }

    public void addItems(List<? extends T> items) {
        if (items != null) {
            itemList.addAll(items);
        }
    }

    public void replaceItems(List<? extends T> items) {
        addItems(items);
    }

    public void addAll(List<? extends T> items) {
        addItems(items);
    }

    /**
     * An index beyond the list appends.
     */
    public void addAll(int index, List<? extends T> items) {
        if (items != null) {
            itemList.addAll(Math.max(0, Math.min(index, itemList.size())), items);
        }
    }

    public void insertItems(int index, List<? extends T> items) {
        addAll(index, items);
    }

    public void addItem(int index, T item) {
        itemList.add(Math.max(0, Math.min(index, itemList.size())), item);
    }

    /**
     * Removes the item and its row.
     */
    public void removeItem(Object item) {
        int index = itemList.indexOf(item);
        if (index >= 0) {
            itemList.remove(index);
            notifyItemRemoved(headerCount() + index);
        }
    }

    public void removeAll(Collection<?> items) {
        if (items != null) {
            itemList.removeAll(items);
        }
    }

    public void removeItems(Collection<?> items) {
        removeAll(items);
    }

    public void clear() {
        itemList.clear();
    }

    public void clearItems() {
        clear();
    }

    /**
     * Calls {@link #destroy()} and empties the list.
     */
    public void release() {
        destroy();
        clear();
    }

    /**
     * Hook for subclasses to free what their rows hold; called by {@link #release()}.
     */
    public void destroy() {
    }

    public boolean isEmpty() {
        return itemList.isEmpty();
    }

    public boolean hasItems() {
        return !itemList.isEmpty();
    }

    /**
     * Redraws the row of this item, if it is in the list.
     */
    public void refreshItem(Object item) {
        int index = itemList.indexOf(item);
        if (index >= 0) {
            notifyItemChanged(headerCount() + index);
        }
    }

    public void updateItem(Object item) {
        refreshItem(item);
    }

    public void bindAdItem(Object item) {
        refreshItem(item);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void refreshItems() {
        notifyDataSetChanged();
    }

    public void notifyChanged() {
        notifyDataSetChanged();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * Announces rows for items already added to the list (addItems first, then this).
     */
    public void appendItems(List<?> added) {
        if (added == null || added.isEmpty()) {
            return;
        }
        int index = itemList.indexOf(added.get(0));
        if (index < 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(headerCount() + index, added.size());
        }
    }

    public void notifyItemsAdded(List<?> added) {
        appendItems(added);
    }

    public void notifyInserted(List<?> added) {
        appendItems(added);
    }

    public void updateItems(List<?> added) {
        appendItems(added);
    }

    /**
     * Paging state shown by the footer: 1 more pages, 2 loading, 4 no more, 0 and 3 errors.
     */
    public void setFooterState(int state) {
        if (footerItem == null) {
            return;
        }
        footerItem.setState(state);
        if (hasFooter()) {
            notifyItemChanged(headerCount() + itemList.size());
        }
    }

    public FeedViewHolder.FooterActionListener getFooterActionListener() {
        return footerActionListener;
    }

    public void setFooterActionListener(FeedViewHolder.FooterActionListener listener) {
        footerActionListener = listener;
    }

    public void setFooterListener(FeedViewHolder.FooterActionListener listener) {
        setFooterActionListener(listener);
    }

    /**
     * Adds or removes the footer row.
     */
    public void setFooterEnabled(boolean enabled) {
        if (footerEnabled != enabled) {
            footerEnabled = enabled;
            notifyDataSetChanged();
        }
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    /**
     * When on (the default), a footer in state 1 asks for the next page as soon as it is bound;
     * when off it offers a button instead.
     */
    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    @Override
    public int getItemCount() {
        return headerCount() + itemList.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        Object row = rowAt(position);
        return row instanceof FeedItem ? ((FeedItem) row).getViewType() : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == HEADER) {
            return createHeaderViewHolder(layoutInflater, parent);
        }
        if (viewType == FOOTER) {
            return createFooterViewHolder(layoutInflater, parent);
        }
        if (viewType == LOADING) {
            return createLoadingViewHolder(layoutInflater, parent);
        }
        return onCreateViewHolder(layoutInflater, parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object row = rowAt(position);
        if (row == null || row == headerItem) {
            return;
        }
        if (row == footerItem) {
            if (holder.itemView instanceof CommonFooterView) {
                ((CommonFooterView) holder.itemView).bind(footerItem.getState(), footerItem.getLastState(),
                        loadMoreEnabled, footerActionListener);
            }
            return;
        }
        if (row instanceof FeedItem) {
            onBindItemViewHolder(holder, (FeedItem) row);
        }
    }

    /**
     * Header, footer and loading rows span all columns of a staggered grid.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int type = holder.getItemViewType();
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if ((type == HEADER || type == FOOTER || type == LOADING)
                && params instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
        }
    }

    /**
     * The base has no header view, so this gives an empty row; subclasses that set
     * {@link #headerItem} override it.
     */
    protected RecyclerView.ViewHolder createHeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return emptyHolder(parent);
    }

    protected RecyclerView.ViewHolder createFooterViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new FeedViewHolder(new CommonFooterView(parent.getContext()));
    }

    protected RecyclerView.ViewHolder createLoadingViewHolder(LayoutInflater inflater, ViewGroup parent) {
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        frame.addView(new ProgressBar(parent.getContext()), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        FeedViewHolder holder = new FeedViewHolder(frame);
        setLoadingViewHolder(holder);
        return holder;
    }

    /**
     * Called with the holder of a loading row; the base needs nothing from it.
     */
    protected void setLoadingViewHolder(RecyclerView.ViewHolder holder) {
    }

    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return onCreateItemViewHolder(inflater, parent, viewType);
    }

    protected RecyclerView.ViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return createViewHolder(inflater, parent, viewType);
    }

    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return createTagViewHolder(inflater, parent, viewType);
    }

    /**
     * End of the create chain: a view type nobody handled gets an empty row.
     */
    protected RecyclerView.ViewHolder createTagViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return emptyHolder(parent);
    }

    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, FeedItem item) {
        bindItem(holder, item);
    }

    protected void bindItem(RecyclerView.ViewHolder holder, FeedItem item) {
        bindViewHolder(holder, item);
    }

    /**
     * End of the bind chain; the base binds nothing.
     */
    protected void bindViewHolder(RecyclerView.ViewHolder holder, FeedItem item) {
    }

    /**
     * Called by subclasses for each holder of a row that is not a grid cell (header, footer, ad,
     * operation and pack rows): in a staggered grid the row spans all columns.
     */
    protected void initHolder(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
        }
    }

    protected void registerViewHolder(RecyclerView.ViewHolder holder) {
        initHolder(holder);
    }

    protected void initHeaderViewHolder(RecyclerView.ViewHolder holder) {
        initHolder(holder);
    }

    private int headerCount() {
        return headerItem != null ? 1 : 0;
    }

    private boolean hasFooter() {
        return footerEnabled && footerItem != null;
    }

    private Object rowAt(int position) {
        int headers = headerCount();
        if (position < headers) {
            return headerItem;
        }
        int index = position - headers;
        if (index < itemList.size()) {
            return itemList.get(index);
        }
        return hasFooter() && index == itemList.size() ? footerItem : null;
    }

    private static RecyclerView.ViewHolder emptyHolder(ViewGroup parent) {
        View view = new View(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return new FeedViewHolder(view);
    }
}
