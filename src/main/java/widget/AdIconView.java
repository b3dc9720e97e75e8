/*
 * An ImageView subclass with no behaviour of its own; its three constructors forward unchanged, so
 * layouts can inflate it by class name.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The icon slot of a custom-format feed ad card.
 */
public class AdIconView extends ImageView {

    public AdIconView(Context context) {
        super(context);
    }

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
