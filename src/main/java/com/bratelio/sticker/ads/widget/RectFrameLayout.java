/*
 * Makes the layout's height a fixed fraction of its width by rewriting the height measure spec
 * before FrameLayout measures. setRatio stores the fraction and asks for a new layout.
 */
package com.bratelio.sticker.ads.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/** A FrameLayout whose height follows its width times {@link #setRatio(float)} when set. */
public class RectFrameLayout extends FrameLayout {

    private float ratio;

    public RectFrameLayout(Context context) {
        super(context);
    }

    public RectFrameLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RectFrameLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Height divided by width; 0 or less measures like a plain FrameLayout. */
    public void setRatio(float ratio) {
        // An unchanged ratio skips requestLayout, so repeated calls cost no layout pass.
        if (this.ratio != ratio) {
            this.ratio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a width spec of 360 with ratio 0.5 becomes an EXACTLY height of 180, whatever
        // height the parent offered. An UNSPECIFIED width has no size to scale, so both specs pass
        // through unchanged.
        if (ratio > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = Math.round(width * ratio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
