/*
 * Forwards each visibility change that the framework aggregates from the view, its parents and its
 * window to one optional listener.
 */
package com.bratelio.sticker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that reports when it becomes visible or hidden on screen (its own visibility, its
 * parents' and its window's).
 */
public class CustomVideoView extends VideoView {

    public interface OnVisibilityChangedListener {
        void onVisibilityChanged(boolean visible);
    }

    /**
     * Holds a single listener: a later call to setOnVisibilityChangedListener replaces the earlier
     * one, and null turns reports off.
     */
    private OnVisibilityChangedListener visibilityListener;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        visibilityListener = listener;
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        // VideoView's own handling runs first, so the listener sees the view after the base class
        // has reacted.
        super.onVisibilityAggregated(isVisible);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(isVisible);
        }
    }
}
