/*
 * Lets SimpleDraweeView measure as usual, then replaces the height with the width times the ratio.
 * A ratio of 0, the default, keeps the normal measured height.
 */
package com.bratelio.sticker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A SimpleDraweeView whose height follows its width by the ratio set (height = width * ratio).
 */
public class RectSimpleDraweeView extends SimpleDraweeView {
    private float ratio;

    public RectSimpleDraweeView(Context context) {
        super(context);
    }

    public RectSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        // Asks for a new layout, so the new ratio takes effect on the next measure pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratio > 0) {
            int width = getMeasuredWidth();
            // The height measure spec is ignored here; for example, width 300 and ratio 0.5625
            // give round(168.75) = 169.
            setMeasuredDimension(width, Math.round(width * ratio));
        }
    }
}
