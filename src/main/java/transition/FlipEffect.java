/*
 * Draws an image as a staged 3D flip and reveals centred text through a growing clip. drawImage
 * turns progress into an angle of progress × 540 and the drawable into a bitmap, and drawFlipFrame
 * picks one phase method for that angle. Each phase scales the canvas by 1.7 around a point OFFSET
 * above the middle, clips to part of the bitmap, and rotates with a new Camera about that point.
 * Every phase, like drawText, saves and restores the canvas, so the caller's matrix and clip are
 * the same afterwards.
 */
package transition;

import app.sticker.ViewUtils;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;

import com.wastickerkit.keyboard.R;
import app.sticker.BitmapUtils;

public class FlipEffect implements EffectRenderer {
    /**
     * Resolved once at class initialization and shared by every instance, as is OFFSET.
     */
    private static final int TEXT_SIZE = ViewUtils.getDimenSize(R.dimen.common_text_size_20sp);
    private static final int OFFSET = ViewUtils.getDimenSize(R.dimen.common_100);

    private void drawFlipFrame(Canvas canvas, int progress, Bitmap bitmap, int width, int height) {
        // The ranges don't overlap, so each call draws one phase; for example, progress 0.5 gives
        // angle 270, which goes to drawFlipSide as 90.
        if (progress <= 180) {
            float sX = progress / 180f;
            drawFlipFront(canvas, sX, bitmap, width, height);
        }

        if (progress > 180 && progress <= 360) {
            drawFlipSide(canvas, progress - 180, bitmap, width, height);
        }

        if (progress > 360 && progress <= 540) {
            drawFlipTop(canvas, progress - 360, bitmap, width, height);
        }
        if (progress > 540) {
            // drawFlipBack doesn't read its progress, so every angle above 540 draws the same
            // frame; coming from drawImage, that needs progress above 1.
            drawFlipBack(canvas, progress - 360, bitmap, width, height);
        }
    }

    /**
     * Draws the resting frame, the upper half and then the whole bitmap, both flat, which matches
     * what drawFlipTop shows at 180.
     */
    private void drawFlipBack(Canvas canvas, int progress, Bitmap bitmap, int width, int height) {
        Camera camera = new Camera();
        Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        int centerX = width / 2;
        int centerY = height / 2 - OFFSET;

        int bitmapLeft = centerX - bitmap.getWidth() / 2;
        int bitmapTop = centerY - bitmap.getHeight() / 2;

        final float SCALE = 1.7f;
        Matrix unZoomedM = new Matrix();
        unZoomedM.postScale(SCALE, SCALE, centerX, centerY);

        canvas.save();
        canvas.concat(unZoomedM);
        // upper half of the bitmap
        canvas.clipRect(bitmapLeft, bitmapTop, bitmapLeft + bitmap.getWidth(), bitmapTop + bitmap.getHeight() / 2);
        canvas.drawBitmap(bitmap, bitmapLeft, bitmapTop, imagePaint);

        canvas.restore();

        // whole bitmap through an unrotated camera
        canvas.save();
        canvas.concat(unZoomedM);
        canvas.translate(centerX, centerY);
        camera.save();
        camera.applyToCanvas(canvas);
        camera.restore();
        canvas.translate(-centerX, -centerY);
        canvas.drawBitmap(bitmap, bitmapLeft, bitmapTop, imagePaint);
        canvas.restore();
    }

    /**
     * sX runs from 0 to 1 over angles 0 to 180; at angle 90, sX is 0.5 and a 200×200 bitmap is
     * clipped to its first 50 pixels in each direction.
     */
    private void drawFlipFront(Canvas canvas, float sX, Bitmap bitmap, int width, int height) {
        Camera camera = new Camera();
        Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        canvas.save();
        int centerX = width / 2;
        int centerY = height / 2 - OFFSET;

        int bitmapLeft = centerX - bitmap.getWidth() / 2;
        int bitmapTop = centerY - bitmap.getHeight() / 2;

        final float SCALE = 1.7f;
        Matrix unZoomedM = new Matrix();
        unZoomedM.postScale(SCALE, SCALE, centerX, centerY);
        canvas.concat(unZoomedM);
        // clip grows with the progress up to the upper-left quarter
        canvas.clipRect(bitmapLeft, bitmapTop, bitmapLeft + bitmap.getWidth() * sX / 2, bitmapTop + bitmap.getHeight() * sX / 2);
        // The clip is set before this translation, so it stays in bitmap coordinates while the
        // camera rotates about the centre.
        canvas.translate(centerX, centerY);

        camera.save();
        // Turning 180 degrees about both X and Y equals a 180-degree turn in the plane, so the
        // bitmap is drawn upside down about its centre and the clip shows its opposite corner.
        camera.rotateX(180);
        camera.rotateY(-180);
        camera.applyToCanvas(canvas);
        camera.restore();
        canvas.translate(-centerX, -centerY);
        canvas.drawBitmap(bitmap, bitmapLeft, bitmapTop, imagePaint);
        canvas.restore();
    }

    private void drawFlipTop(Canvas canvas, int progress, Bitmap bitmap, int width, int height) {
        Camera camera = new Camera();
        Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        int centerX = width / 2;
        int centerY = height / 2 - OFFSET;

        int bitmapLeft = centerX - bitmap.getWidth() / 2;
        int bitmapTop = centerY - bitmap.getHeight() / 2;

        final float SCALE = 1.7f;
        Matrix unZoomedM = new Matrix();
        unZoomedM.postScale(SCALE, SCALE, centerX, centerY);

        canvas.save();
        canvas.concat(unZoomedM);
        // upper half of the bitmap
        canvas.clipRect(bitmapLeft, bitmapTop, bitmapLeft + bitmap.getWidth(), bitmapTop + bitmap.getHeight() / 2);
        canvas.drawBitmap(bitmap, bitmapLeft, bitmapTop, imagePaint);

        canvas.restore();

        // rotating half: upper half up to 90 degrees, lower half after that
        canvas.save();
        canvas.concat(unZoomedM);
        // At 90 degrees the layer is edge-on, so the clip moves from the upper half to the lower
        // half as the rotation passes through it.
        if (progress <= 90) {
            canvas.clipRect(bitmapLeft, bitmapTop, bitmapLeft + bitmap.getWidth(), bitmapTop + bitmap.getHeight() / 2);
        } else {
            canvas.clipRect(bitmapLeft, bitmapTop + bitmap.getHeight() / 2, bitmapLeft + bitmap.getWidth(), bitmapTop + bitmap.getHeight());
        }
        canvas.translate(centerX, centerY);
        camera.save();
        // The X rotation runs from 180 at the start of the phase down to 0, where the bitmap is
        // flat again.
        camera.rotateX(180 - progress);
        camera.applyToCanvas(canvas);
        camera.restore();
        canvas.translate(-centerX, -centerY);

        canvas.drawBitmap(bitmap, bitmapLeft, bitmapTop, imagePaint);

        canvas.restore();
    }

    private void drawFlipSide(Canvas canvas, int progress, Bitmap bitmap, int width, int height) {
        Camera camera = new Camera();
        Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        int centerX = width / 2;
        int centerY = height / 2 - OFFSET;

        int bitmapLeft = centerX - bitmap.getWidth() / 2;
        int bitmapTop = centerY - bitmap.getHeight() / 2;

        //缩放
        final float SCALE = 1.7f;
        Matrix unZoomedM = new Matrix();
        unZoomedM.postScale(SCALE, SCALE, centerX, centerY);

        canvas.save();
        canvas.concat(unZoomedM);

        // The static layer is the upper-left quarter, mirrored vertically by the 180-degree X
        // rotation.
        canvas.clipRect(bitmapLeft, bitmapTop, bitmapLeft + bitmap.getWidth() / 2, bitmapTop + bitmap.getHeight() / 2);

        canvas.translate(centerX, centerY);
        camera.save();
        camera.rotateX(180);
        camera.applyToCanvas(canvas);
        camera.restore();
        canvas.translate(-centerX, -centerY);
        canvas.drawBitmap(bitmap, bitmapLeft, bitmapTop, imagePaint);

        canvas.restore();

        canvas.save();
        canvas.concat(unZoomedM);

        // The turning layer switches from the left quarter to the right quarter at 90, where the Y
        // rotation makes it edge-on.
        if (progress <= 90) {
            canvas.clipRect(bitmapLeft, bitmapTop, bitmapLeft + bitmap.getWidth() / 2, bitmapTop + bitmap.getHeight() / 2);
        } else {
            canvas.clipRect(bitmapLeft + bitmap.getWidth() / 2, bitmapTop, bitmapLeft + bitmap.getWidth(), bitmapTop + bitmap.getHeight() / 2);
        }

        canvas.translate(centerX, centerY);
        camera.save();
        camera.rotateX(180);
        // The Y rotation goes from 180 down to 0 across the phase while the 180-degree X rotation
        // stays fixed.
        camera.rotateY(180 - progress);
        camera.applyToCanvas(canvas);
        camera.restore();
        canvas.translate(-centerX, -centerY);

        canvas.drawBitmap(bitmap, bitmapLeft, bitmapTop, imagePaint);

        canvas.restore();
    }

    @Override
    public void drawImage(Canvas canvas, float progress, Drawable image, @ColorInt int overlay, Dimensions dims) {
        // Progress 0 maps to angle 0 and progress 1 to 540, which drawFlipTop draws as its final
        // frame at 180.
        int angle = (int) (progress * 540);
        Bitmap bitmap = BitmapUtils.toBitmap(image);
        drawFlipFrame(canvas, angle, bitmap, dims.getWidth(), dims.getHeight());
    }

    @Override
    public void drawText(Canvas canvas, float progress, String text, int textColor, Dimensions dims) {
        canvas.save();
        int width = dims.getWidth();
        int height = dims.getHeight();
        Paint paint = new Paint();
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TEXT_SIZE);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        // The clip starts TEXT_SIZE above the middle and ends textHeight × progress below it,
        // while the baseline sits TEXT_SIZE below the middle, so the text is revealed from the top
        // down as progress rises.
        canvas.clipRect(0, height / 2f - TEXT_SIZE, width, height / 2f + textHeight * progress);
        float textX = width / 2f;
        float textY = height / 2f + TEXT_SIZE;
        canvas.drawText(text, textX, textY, paint);
        canvas.restore();
    }
}
