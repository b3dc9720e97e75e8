/*
 * Runs a timed drawing effect. The Builder gathers the context, an EffectRenderer, a duration and
 * optional text; build loads the application icon once as a bitmap drawable. show adds an
 * EffectView, which drives a linear ValueAnimator and, on each update, stores the animated value
 * as progress and invalidates itself. onDraw passes progress and the view's current size to the
 * renderer, image first and then text, so text lands over the icon.
 */
package transition;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.annotation.ColorInt;

/**
 * Plays an EffectRenderer over a view added to a container: the app icon and the text are drawn
 * with a progress running from 0 to 1 over the duration, and the last frame stays.
 */
public class EffectBuilder {
    @ColorInt
    private static final int TEXT_COLOR = Color.BLACK;
    @ColorInt
    private static final int OVERLAY_COLOR = Color.TRANSPARENT;
    /**
     * Pixel size used for any side whose intrinsic size is not positive; drawables without an
     * intrinsic size report -1.
     */
    private static final int DEFAULT_ICON_SIZE = 192;

    private final Context context;
    private final EffectRenderer renderer;
    private final int duration;
    private final String text;
    private final Drawable image;

    private EffectBuilder(Builder builder) {
        this.context = builder.context;
        this.renderer = builder.renderer;
        this.duration = builder.duration;
        this.text = builder.text;
        // The icon is loaded and rasterised once per EffectBuilder, not on each show call or each
        // frame.
        this.image = loadAppIcon(context);
    }

    /**
     * The icon as a BitmapDrawable, because renderers draw bitmaps (ZoomEffect casts to one);
     * launcher icons are often adaptive icons.
     */
    private static Drawable loadAppIcon(Context context) {
        Drawable icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
        if (icon == null || icon instanceof BitmapDrawable) {
            return icon;
        }
        // Example: an icon reporting 108 by -1 becomes a 108 by 192 bitmap.
        int width = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : DEFAULT_ICON_SIZE;
        int height = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : DEFAULT_ICON_SIZE;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must cover the bitmap; a drawable left with empty bounds draws nothing.
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Adds the effect view on top of the container's children, filling it, and starts it.
     */
    public void show(ViewGroup container) {
        // Without a renderer there is nothing to draw, so no view is added.
        if (container == null || renderer == null) {
            return;
        }
        EffectView view = new EffectView(context);
        // MATCH_PARENT in both directions, so onSizeChanged reports the container's full size to
        // the renderer.
        container.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.start();
    }

    /**
     * An inner class, so it reads the enclosing instance's renderer, duration, image and text.
     */
    private class EffectView extends View {
        /**
         * Updated from onSizeChanged, so the renderer always receives the view's current size.
         */
        private final Dimensions dimensions = new Dimensions();
        private float progress;
        private ValueAnimator animator;

        EffectView(Context context) {
            super(context);
        }

        void start() {
            animator = ValueAnimator.ofFloat(0f, 1f);
            // ValueAnimator throws on a negative duration, so the value is clamped; for example,
            // -300 becomes 0 and the effect jumps straight to progress 1.
            animator.setDuration(Math.max(duration, 0));
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(animation -> {
                // With the linear interpolator, progress equals the elapsed fraction: 250 ms into
                // a 1000 ms run, it is 0.25.
                progress = (float) animation.getAnimatedValue();
                invalidate();
            });
            animator.start();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            dimensions.setWidth(w);
            dimensions.setHeight(h);
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Stops the update callbacks once the view leaves the window, so a removed view is no
            // longer invalidated.
            if (animator != null) {
                animator.cancel();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Skips drawing while either side is 0, which happens before layout or inside a
            // zero-sized container.
            if (dimensions.getWidth() == 0 || dimensions.getHeight() == 0) {
                return;
            }
            if (image != null) {
                renderer.drawImage(canvas, progress, image, OVERLAY_COLOR, dimensions);
            }
            if (text != null) {
                renderer.drawText(canvas, progress, text, TEXT_COLOR, dimensions);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private EffectRenderer renderer;
        /**
         * One second unless withDuration is called.
         */
        private int duration = 1000;
        private String text;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder withEffect(EffectRenderer renderer) {
            this.renderer = renderer;
            return this;
        }

        /**
         * In milliseconds.
         */
        public Builder withDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder withText(String text) {
            this.text = text;
            return this;
        }

        public EffectBuilder build() {
            return new EffectBuilder(this);
        }
    }
}
