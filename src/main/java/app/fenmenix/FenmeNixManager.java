package app.fenmenix;

import android.content.Intent;

/**
 * Receives the intent that opened the splash. The recall extras ("from_recall", "deep_link") are
 * read by the splash's own intent handling, so this manager takes no action on them.
 */
public final class FenmeNixManager {
    public static final FenmeNixManager instance = new FenmeNixManager();

    private FenmeNixManager() {
    }

    public void handleIntent(Intent intent) {
    }
}
