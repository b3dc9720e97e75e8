package com.bratelio.sticker.feed;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wastickerkit.keyboard.R;

/**
 * The default list footer of the feed adapters. It shows the paging state and reports footer
 * actions (see {@link FeedViewHolder.FooterActionListener}): state 1 (more pages) asks for the
 * next page, or offers a "see more" button when automatic loading is off; 2 shows progress; 4
 * (no more) offers the store button and reports that it was shown; 0 after a change and 3 are
 * errors and offer a retry.
 */
public class CommonFooterView extends LinearLayout {
    private final ProgressBar progressBar;
    private final TextView actionButton;
    private boolean gpEnabled = true;
    private boolean fbAdEnabled = true;

    public CommonFooterView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = dp(16);
        setPadding(padding, padding, padding, padding);
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(dp(32), dp(32)));

        actionButton = new TextView(context);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setPadding(padding, dp(8), padding, dp(8));
        addView(actionButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Turns the store button of the "no more" state on or off.
     */
    public void setGpEnabled(boolean enabled) {
        gpEnabled = enabled;
    }

    /**
     * This footer carries no ad, so the flag is only recorded.
     */
    public void setFbAdEnabled(boolean enabled) {
        fbAdEnabled = enabled;
    }

    void bind(int state, int lastState, boolean loadMoreEnabled, FeedViewHolder.FooterActionListener listener) {
        progressBar.setVisibility(GONE);
        actionButton.setVisibility(GONE);
        actionButton.setOnClickListener(null);
        switch (state) {
            case 1:
                if (loadMoreEnabled) {
                    progressBar.setVisibility(VISIBLE);
                    if (listener != null) {
                        // Posted, so the listener never changes the adapter in the middle of a
                        // layout pass.
                        post(() -> listener.onFooterAction(2));
                    }
                } else {
                    showButton(R.string.see_more, v -> {
                        if (listener != null) listener.onFooterAction(2);
                    });
                }
                break;
            case 2:
                progressBar.setVisibility(VISIBLE);
                break;
            case 4:
                if (gpEnabled) {
                    showButton(R.string.more_stickers, v -> {
                        if (listener != null) listener.onFooterAction(1);
                    });
                    if (listener != null) {
                        post(() -> listener.onFooterAction(3));
                    }
                }
                break;
            case 0:
                // State 0 that was never changed is the initial state, shown as loading.
                if (lastState == 0) {
                    progressBar.setVisibility(VISIBLE);
                    break;
                }
                showButton(R.string.retry, v -> {
                    if (listener != null) listener.onMoreClick();
                });
                break;
            case 3:
                showButton(R.string.retry, v -> {
                    if (listener != null) listener.onMoreClick();
                });
                break;
            default:
                break;
        }
    }

    private void showButton(int textRes, View.OnClickListener onClick) {
        actionButton.setText(textRes);
        actionButton.setVisibility(VISIBLE);
        actionButton.setOnClickListener(onClick);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
