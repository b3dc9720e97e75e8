package app.ad.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Empties ad containers before a new ad is rendered into them or when their screen goes away.
 * The ads themselves are destroyed through AdRenderer.release.
 */
public class AdViewHelper {

    public static void clear(ViewGroup container) {
        if (container != null) {
            container.removeAllViews();
        }
    }

    public static void resetView(ViewGroup container) {
        clear(container);
    }

    public static void detach(ViewGroup container) {
        clear(container);
    }

    public static void release(View view) {
        if (view instanceof ViewGroup) {
            clear((ViewGroup) view);
        }
    }
}
