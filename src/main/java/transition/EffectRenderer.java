/*
 * Contract for an effect that draws one image frame and one text frame on a canvas for a progress
 * value and a Dimensions size.
 */
package transition;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;

public interface EffectRenderer {
    void drawImage(Canvas canvas, float progress, Drawable drawable, @ColorInt int overlayColor, Dimensions dimensions);

    void drawText(Canvas canvas, float progress, String text, @ColorInt int color, Dimensions dimensions);
}
