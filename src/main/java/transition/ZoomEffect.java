/*
 * Draws an image in two phases split at progress 0.6, first a circular reveal on a canvas scaled
 * 1.2 times, then an unclipped zoom that keeps growing from 1.2, and draws text centred below the
 * middle.
 */
package transition;

import app.sticker.ViewUtils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;

import com.wastickerkit.keyboard.R;

public class ZoomEffect implements EffectRenderer {
    private int textSize;

    public ZoomEffect() {
        // Resolved per instance at construction; drawText and createTextPaint both use it.
        textSize = ViewUtils.getDimenSize(R.dimen.common_text_size_24sp);
    }

    @Override
    public void drawImage(Canvas canvas, float progress, Drawable image, int overlayColor, Dimensions dims) {
        canvas.save();
        int width = dims.getWidth();
        int height = dims.getHeight();
        Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Any Drawable that isn't a BitmapDrawable makes this cast throw ClassCastException.
        Bitmap bmp = ((BitmapDrawable) image).getBitmap();
        final float SCALE = 1.2f;
        // These sizes only place the bitmap, the circle and the scale pivot; drawBitmap still
        // draws the bitmap at its own pixel size.
        int bmpWidth = ViewUtils.getDimenSize(R.dimen.common_80);
        int bmpHeight = ViewUtils.getDimenSize(R.dimen.common_80);
        int maxRadius = bmpWidth * 3 / 2;
        int centerX = width / 2 + bmpWidth / 2;
        int centerY = height / 2 - ViewUtils.getDimenSize(R.dimen.common_50);

        if (progress <= 0.6) {
            Path circle = new Path();
            Matrix unZoomedM = new Matrix();
            unZoomedM.postScale(SCALE, SCALE, centerX - bmpWidth / 2f, centerY - bmpHeight / 2f);

            // The radius is 0 at progress 0.1 and reaches maxRadius at 0.6; at 0.35 it is 0.25 ×
            // 2, half of maxRadius.
            circle.addCircle(centerX, centerY, maxRadius * (progress - 0.1f) * 2f, Path.Direction.CW);
            canvas.concat(unZoomedM);
            canvas.clipPath(circle);
            canvas.drawBitmap(bmp, centerX - bmpWidth, centerY - bmpHeight, bitmapPaint);
        } else {
            Matrix unZoomedM = new Matrix();
            float animateScaleP = (progress - 0.6f) * 0.5f;
            // scale = 1.2 + 1.25 × (progress − 0.6), so it matches the first phase at 0.6 and
            // reaches 1.7 at progress 1.
            float scale = SCALE + animateScaleP * 2.5f;
            unZoomedM.postScale(scale, scale, centerX - bmpWidth / 2f, centerY - bmpHeight / 2f);
            canvas.concat(unZoomedM);

            canvas.drawBitmap(bmp, centerX - bmpWidth, centerY - bmpHeight, bitmapPaint);
        }

        canvas.restore();
    }

    @Override
    public void drawText(Canvas canvas, float progress, String text, @ColorInt int textColor, Dimensions dims) {
        canvas.save();
        int width = dims.getWidth();
        int height = dims.getHeight();
        Paint paint = createTextPaint(textColor);
        float textX = width / 2f;
        // The baseline sits textSize below the middle, and the centre alignment from
        // createTextPaint puts textX at the text's horizontal middle.
        float textY = height / 2f + textSize;
        canvas.drawText(text, textX, textY, paint);
        canvas.restore();
    }

    private Paint createTextPaint(@ColorInt int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        return paint;
    }
}
