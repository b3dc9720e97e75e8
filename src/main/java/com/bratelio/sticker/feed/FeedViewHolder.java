package com.bratelio.sticker.feed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A plain holder for a feed row whose view is built elsewhere (header, footer, placeholder rows).
 */
public class FeedViewHolder extends RecyclerView.ViewHolder {

    public FeedViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * Footer events. Actions: 1 open the store, 2 load the next page, 3 the footer was shown.
     * Listeners use several names for the same event, so each is a chain of default methods: a
     * call reaches the first overridden name after it. Action: onFooterAction, onAction,
     * onFooterEvent, onFooterClick. Retry/more: onMoreClick, onRetry, onLoadMore.
     */
    public interface FooterActionListener {
        default void onFooterAction(int action) {
            onAction(action);
        }

        default void onAction(int action) {
            onFooterEvent(action);
        }

        default void onFooterEvent(int action) {
            onFooterClick(action);
        }

        default void onFooterClick(int action) {
        }

        default void onMoreClick() {
            onRetry();
        }

        default void onRetry() {
            onLoadMore();
        }

        default void onLoadMore() {
        }

        default void onFooterDismissed() {
        }
    }
}
