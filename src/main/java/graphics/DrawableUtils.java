package graphics;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Drawables for TextView.setCompoundDrawables, which draws nothing unless bounds are set.
 */
public class DrawableUtils {

    /** The drawable with bounds of its intrinsic size, or null when it does not exist. */
    public static Drawable getBoundedDrawable(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }
}
