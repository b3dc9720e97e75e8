/*
 * Adds nothing to ImageView: each constructor passes its arguments straight to the matching
 * ImageView constructor for use from code or layouts.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The icon slot of a custom-format feed ad card.
 */
public class IconView extends ImageView {

    public IconView(Context context) {
        super(context);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
