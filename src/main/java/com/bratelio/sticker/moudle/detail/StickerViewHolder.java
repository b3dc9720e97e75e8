/*
 * Holds the views of one sticker cell of the pack detail list, looked up once in the constructor,
 * and applies the collection style that the adapter requests on bind.
 */
package com.bratelio.sticker.moudle.detail;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.ConfigLoader;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolin.common.utils.DpUtils;
import com.wastickerkit.keyboard.R;

public class StickerViewHolder extends RecyclerView.ViewHolder {
    public SimpleDraweeView stickerPreview;
    public View addButton;
    public View trayFlag;
    public ImageView collectionIcon;
    StickerViewHolder(View itemView) {
        super(itemView);
        stickerPreview = itemView.findViewById(R.id.sticker_preview);
        addButton = itemView.findViewById(R.id.sticker_add);
        trayFlag = itemView.findViewById(R.id.tray_flag);
        collectionIcon = itemView.findViewById(R.id.pack_detail_sticker_image_collection);
    }

    public void applyPreviewStyle(boolean mine, boolean isTelegramItem){
        //Telegram贴纸不展示收藏按钮
        if (ConfigLoader.getInstance().isOpenCollectionInPdStickerItem() && !mine) {
            if (isTelegramItem) {
                collectionIcon.setVisibility(View.GONE);
            } else {
                collectionIcon.setVisibility(View.VISIBLE);
            }
            // Insets the preview by 10 dp on each side and rounds its corners with a 4 dp radius;
            // outside this branch the view keeps whatever style it had before.
            stickerPreview.setPadding(DpUtils.dp(10.0F), DpUtils.dp(10.0F), DpUtils.dp(10.0F), DpUtils.dp(10.0F));
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(DpUtils.dp(4.0F));
            stickerPreview.getHierarchy().setRoundingParams(roundingParams);
        }
    }
}
