/*
 * Shows the share row: inflates its stub on the first bind and sends taps on any of its five share
 * buttons to the listener, which tells them apart by view id.
 */
package com.bratelio.sticker.moudle.detail;

import android.view.View;
import android.view.ViewStub;

import app.sticker.list.StickerPackRowItem;
import com.wastickerkit.keyboard.R;

public class ShareViewHolder   extends OperateViewHolder {
    public ShareViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(StickerPackRowItem stickerPackRowItem, StickerPreviewAdapter.StickerActionListener listener) {
        itemView.setVisibility(View.VISIBLE);

        ViewStub shareStub = itemView.findViewById(R.id.share_area);
        if (shareStub != null && shareStub.getParent() != null) {
            shareStub.inflate();
        }
        // One listener serves all the buttons; onShareClick passes v.getId(), so the receiver
        // picks the share target from the id of the tapped button.
        final View.OnClickListener clickListener = v -> onShareClick(listener, v);
        itemView.findViewById(R.id.wa_share_btn).setOnClickListener(clickListener);
        itemView.findViewById(R.id.ins_story_btn).setOnClickListener(clickListener);
        itemView.findViewById(R.id.ins_btn).setOnClickListener(clickListener);
        itemView.findViewById(R.id.fb_btn).setOnClickListener(clickListener);
        itemView.findViewById(R.id.other_btn).setOnClickListener(clickListener);
    }

    /**
     * With no listener, taps are ignored.
     */
    private static void onShareClick(StickerPreviewAdapter.StickerActionListener listener, View v) {
        if (listener == null) {
            return;
        }
        listener.onShareClick(v.getId());
    }
}
