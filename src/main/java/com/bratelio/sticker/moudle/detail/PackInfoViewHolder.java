/*
 * Fills the pack info row with the online pack's average rating, rating count, download count and
 * share count, and hides the row when the item has no online pack.
 */
package com.bratelio.sticker.moudle.detail;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import app.sticker.ViewUtils;
import app.sticker.WindowUtils;
import app.sticker.list.StickerPackRowItem;
import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.pojo.Rating;

public class PackInfoViewHolder extends OperateViewHolder{
    public PackInfoViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(StickerPackRowItem stickerPackRowItem, StickerPreviewAdapter.StickerActionListener listener) {
        if (stickerPackRowItem.getOnlineStickerPack() == null) {
            itemView.setVisibility(View.GONE);
            return;
        }

        OnlineStickerPack onlineStickerPack = stickerPackRowItem.getOnlineStickerPack();
        itemView.setVisibility(View.VISIBLE);

        // A ViewStub can inflate only once, and after inflating it leaves its parent, so the
        // parent check keeps a rebound holder from inflating it again.
        ViewStub starStub = itemView.findViewById(R.id.info_area);
        if (starStub != null && starStub.getParent() != null) {
            starStub.inflate();
        }
        // These views exist only after the stub above has been inflated.
        TextView rateCountTv = itemView.findViewById(R.id.rate_count);
        TextView rateCountTipTv = itemView.findViewById(R.id.rate_count_tip);
        TextView downloadCountTv = itemView.findViewById(R.id.download_count);
        TextView shareCountTv = itemView.findViewById(R.id.share_count);

        Rating rating = onlineStickerPack.getRating();
        if (rating != null) {
            // Rounds to one decimal: an average of 4.26 becomes Math.round(42.6) = 43, then 43 /
            // 10.0f = 4.3.
            rateCountTv.setText(String.valueOf(
                    Math.round(rating.getAverageScore() * 10.0) / 10.0f
            ));
            rateCountTipTv.setText(WindowUtils.formatCount(rating.getNumRatings()) + " " + ViewUtils.getStringSafe(R.string.rate_count_tip));
        } else {
            // With no rating data the row still shows a full score of 5.0 and a count of one.
            rateCountTv.setText("5.0");
            rateCountTipTv.setText(WindowUtils.formatCount(1L) + " " + ViewUtils.getStringSafe(R.string.rate_count_tip));
        }
        downloadCountTv.setText(WindowUtils.formatCount(onlineStickerPack.getdCount()));
        shareCountTv.setText(WindowUtils.formatCount(onlineStickerPack.getsCount()));
    }

}
