/*
 * Shows the report row: inflates its stub on the first bind and forwards taps on the report button
 * to the listener's onReportClick, doing nothing when no listener is set.
 */
package com.bratelio.sticker.moudle.detail;

import android.view.View;
import android.view.ViewStub;

import app.sticker.list.StickerPackRowItem;
import com.wastickerkit.keyboard.R;

public class ReportViewHolder  extends OperateViewHolder {
    public ReportViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(StickerPackRowItem stickerPackRowItem, StickerPreviewAdapter.StickerActionListener listener) {
        itemView.setVisibility(View.VISIBLE);

        // Inflate only once; an inflated stub has lost its parent.
        ViewStub shareStub = itemView.findViewById(R.id.report_area);
        if (shareStub != null && shareStub.getParent() != null) {
            shareStub.inflate();
        }
        itemView.findViewById(R.id.report_btn).setOnClickListener(v -> onReportClick(listener, v));
    }

    private static void onReportClick(StickerPreviewAdapter.StickerActionListener listener, View v) {
        if (listener == null) {
            return;
        }
        listener.onReportClick();
    }
}
