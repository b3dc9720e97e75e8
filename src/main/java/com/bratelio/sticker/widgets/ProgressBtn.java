package com.bratelio.sticker.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.wastickerkit.keyboard.R;

/**
 * A text button that fills from the left to show progress. startProgress moves the fill towards
 * a target on its own (for transfers that report late or not at all); setProgress sets it to a
 * reported value; reset clears it.
 */
public class ProgressBtn extends AppCompatTextView {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 1000;
    private int progress;
    private boolean inProgress;
    private ValueAnimator animator;

    public ProgressBtn(Context context) {
        this(context, null);
    }

    public ProgressBtn(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressBtn(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
            setTextColor(ContextCompat.getColor(context, R.color.white));
        }
        fillPaint.setColor(Color.argb(0x55, 0xFF, 0xFF, 0xFF));
    }

    public void setTextWithIcon(String text, @DrawableRes int iconRes) {
        setText(text);
        setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }

    /**
     * Moves the fill from 0 to target (out of max) over durationMs. A setProgress call stops the
     * movement.
     */
    public void startProgress(int max, int target, long durationMs) {
        cancelAnimation();
        this.max = max > 0 ? max : 1;
        inProgress = true;
        progress = 0;
        animator = ValueAnimator.ofInt(0, Math.min(target, this.max));
        animator.setDuration(durationMs);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(a -> {
            progress = (int) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /**
     * Sets the fill to progress out of the max of the last startProgress (1000 before any).
     */
    public void setProgress(int progress) {
        cancelAnimation();
        inProgress = true;
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void reset() {
        cancelAnimation();
        inProgress = false;
        progress = 0;
        invalidate();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (inProgress && progress > 0) {
            canvas.drawRect(0, 0, getWidth() * (progress / (float) max), getHeight(), fillPaint);
        }
        super.onDraw(canvas);
    }
}
