package com.bratelio.sticker.widgets;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import logging.Logger;

/**
 * A StaggeredGridLayoutManager that logs and drops the IndexOutOfBoundsException RecyclerView
 * throws when the adapter changed without a matching notify, instead of crashing the app.
 */
public class SafeStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    private static final String TAG = "SafeStaggeredGrid";

    public SafeStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.e(TAG, "onLayoutChildren", e);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            return super.scrollVerticallyBy(dy, recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.e(TAG, "scrollVerticallyBy", e);
            return 0;
        }
    }
}
