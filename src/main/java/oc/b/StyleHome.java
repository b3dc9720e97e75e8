package oc.b;

import mode.AppFlags;

public final class StyleHome {

    private StyleHome() {
    }

    /**
     * True when the style home screen is the home, as for the launch intent the splash builds.
     */
    public static boolean isStyleHome() {
        return AppFlags.STYLE.isEnabled();
    }
}
