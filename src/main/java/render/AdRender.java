package render;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.ad.AdWrapper;

/**
 * Renders one kind of loaded ad. AdRenderer asks each registered render whether it canRender a
 * wrapper and hands the wrapper to the first that accepts it.
 */
public abstract class AdRender {

    /**
     * parentLayout receives inline ads; adView is the host layout a native ad is bound into.
     * Full-screen ads ignore both and are shown from the context, which must be an Activity.
     */
    public abstract void render(Context context, ViewGroup parentLayout, View adView, AdWrapper adWrapper, String placement);

    public abstract void destroy(AdWrapper adWrapper);

    public abstract boolean canRender(AdWrapper adWrapper);
}
