package render;

import app.ad.AdInfo;
import app.ad.NativeStyle;

/**
 * The native card style of a placement: the style its ad id names (the "I" in "A:N_I:..."), ICON
 * when there is no placement.
 */
public class AdStyleResolver {

    public static NativeStyle getStyle(AdInfo config) {
        if (config == null || config.getNativeStyle() == null) {
            return NativeStyle.ICON;
        }
        return config.getNativeStyle();
    }
}
