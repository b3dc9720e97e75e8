package com.bratelio.sticker.feature;

import android.app.Application;

/**
 * The app's fonts are resource fonts that the screens load with ResourcesCompat.getFont where they
 * use them, so there is nothing to install when the application attaches its base context.
 */
public final class FontManager {

    private FontManager() {
    }

    public static void installOnApplicationOnAttachBaseContext(Application application) {
    }
}
