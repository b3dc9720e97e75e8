/*
 * Shows the star rating row of the pack detail list: the user picks stars and submits them through
 * the listener, and 1.5 s later the input panel folds away and a summary of average score and
 * count is drawn. bind decides visibility from the item's mode. setupRatingView restores the
 * locally stored stars and wires the rating bar and submit button. submitRating reports the score
 * and schedules hideRatingPanel, which then calls updateRatingInfo, both acting on the views and
 * item captured when submit was pressed.
 */
package com.bratelio.sticker.moudle.detail;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import app.sticker.list.StickerPackRowItem;
import app.sticker.ThreadUtils;
import com.calrolin.uikit.widget.AVLoadingIndicatorView;
import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.pojo.Rating;

import sticker.pack.LocalPackStarStore;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class RatingViewHolder extends OperateViewHolder {

    public RatingViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(StickerPackRowItem stickerPackRowItem, StickerPreviewAdapter.StickerActionListener listener) {
        // Modes below 1 hide the whole row; mode 2 also shows the bottom space in setupRatingView.
        if (stickerPackRowItem.getMode() < 1) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        // Inflate the stub only on the first bind; an inflated stub has no parent, and inflating
        // it twice would throw.
        ViewStub starStub = itemView.findViewById(R.id.star_area);
        if (starStub != null && starStub.getParent() != null) {
            starStub.inflate();
        }

        setupRatingView(stickerPackRowItem, listener);
    }

    private void setupRatingView(StickerPackRowItem stickerPackRowItem, StickerPreviewAdapter.StickerActionListener listener) {
        ViewGroup starLayout = itemView.findViewById(R.id.star_layout);
        if (stickerPackRowItem.getOnlineStickerPack() == null) {
            starLayout.setVisibility(View.GONE);
            return;
        }
        starLayout.setVisibility(View.VISIBLE);
        // Reset first, because a recycled holder may still show the space from an earlier mode-2
        // item.
        itemView.findViewById(R.id.bottom_space).setVisibility(View.GONE);
        if (stickerPackRowItem.getMode() == 2) {
            itemView.findViewById(R.id.bottom_space).setVisibility(View.VISIBLE);
        }
        final ViewGroup submitBtnContainer = itemView.findViewById(R.id.submit_btn_container);
        final View submitBtn = itemView.findViewById(R.id.star_rating_submit);
        final MaterialRatingBar ratingBar = itemView.findViewById(R.id.star_rating_bar);
        final AVLoadingIndicatorView loadingIndicatorView = itemView.findViewById(R.id.star_progress);
        // The spinner and submit container start hidden on each bind; the container reappears only
        // once the stars change.
        loadingIndicatorView.setVisibility(View.GONE);
        submitBtnContainer.setVisibility(View.GONE);
        // Restores the score the user chose earlier, keyed by the pack identifier, so submit
        // starts enabled only if a score above zero was saved.
        ratingBar.setRating(LocalPackStarStore.getLocalPackStar(stickerPackRowItem.getOnlineStickerPack().getIdentifier()));
        submitBtn.setEnabled(ratingBar.getRating() > 0);
        ratingBar.setOnRatingChangeListener((materialRatingBar, rating1) -> onRatingChanged(submitBtn, listener, stickerPackRowItem, materialRatingBar, rating1));

        submitBtn.setOnClickListener((view) -> submitRating(listener, ratingBar, submitBtn, loadingIndicatorView, stickerPackRowItem, starLayout, view));
    }

    private void submitRating(StickerPreviewAdapter.StickerActionListener listener, MaterialRatingBar ratingBar, View submitBtn, AVLoadingIndicatorView loadingIndicatorView, StickerPackRowItem packRowItem, ViewGroup starLayout, View view) {
        if (listener == null) {
            return;
        }
        // The cast truncates, so a bar value of 3.5 is reported as 3.
        int rate = (int) ratingBar.getRating();
        // Disable and hide the button and lock the bar so the same score cannot be sent twice
        // while the spinner shows.
        submitBtn.setEnabled(false);
        submitBtn.setVisibility(View.INVISIBLE);
        ratingBar.setIsIndicator(true);
        loadingIndicatorView.smoothToShow();
        listener.onRate(rate);
        packRowItem.getOnlineStickerPack().addRating(rate);
        // After 1.5 s the input panel folds away and the summary is redrawn from the pack's
        // rating, the same pack that addRating was just called on.
        ThreadUtils.postDelayed(() -> hideRatingPanel(starLayout, packRowItem), 1500);
    }

    private static void onRatingChanged(View submitBtn, StickerPreviewAdapter.StickerActionListener listener, StickerPackRowItem rowItem, MaterialRatingBar materialRatingBar, float rating1) {
        // Choosing stars brings up the submit button, which alone counts and reports the rating.
        ((View) submitBtn.getParent()).setVisibility(View.VISIBLE);
        submitBtn.setEnabled(rating1 > 0);
    }

    private void hideRatingPanel(ViewGroup starLayout, StickerPackRowItem packRowItem) {
        Transition transition = new AutoTransition();
        transition.setDuration(400);
        // Animates the change over 400 ms. itemView must still be attached, because its parent is
        // cast to ViewGroup.
        // A row recycled in the meantime has no parent left to animate in.
        if (itemView.getParent() instanceof ViewGroup) {
            TransitionManager.beginDelayedTransition((ViewGroup) itemView.getParent(), transition);
        }
        starLayout.setVisibility(View.GONE);
        updateRatingInfo(packRowItem);
    }

    /**
     * Shows the average, the count and a read-only bar only when at least one rating exists;
     * otherwise, or without an online pack, the summary is hidden.
     */
    private void updateRatingInfo(StickerPackRowItem packRowItem) {
        ViewGroup starInfoLayout = itemView.findViewById(R.id.star_info_layout);
        if (packRowItem.getOnlineStickerPack() == null) {
            starInfoLayout.setVisibility(View.GONE);
            return;
        }
        Rating rating = packRowItem.getOnlineStickerPack().getRating();
        if (rating != null && rating.getNumRatings() >= 1) {
            // Animate only when the summary is about to appear and the row still sits in a
            // RecyclerView; a summary that is already visible just updates its text.
            if (!starInfoLayout.isShown() && itemView.getParent() instanceof RecyclerView) {
                Transition transition = new AutoTransition();
                transition.setDuration(400);
                TransitionManager.beginDelayedTransition((ViewGroup) itemView.getParent(), transition);
            }
            starInfoLayout.setVisibility(View.VISIBLE);
            final TextView starNumber = starInfoLayout.findViewById(R.id.star_number);
            final TextView starDesc = starInfoLayout.findViewById(R.id.star_desc);
            final MaterialRatingBar ratingBar = starInfoLayout.findViewById(R.id.star_rate_bar);
            starNumber.setText(String.valueOf(
                    Math.round(rating.getAverageScore() * 10.0) / 10.0f
            ));
            // The count fills the placeholder in the star_desc string.
            starDesc.setText(itemView.getContext().getString(R.string.star_desc, "" + rating.getNumRatings()));
            ratingBar.setRating((float) rating.getAverageScore());
        } else {
            starInfoLayout.setVisibility(View.GONE);
        }
    }
}
