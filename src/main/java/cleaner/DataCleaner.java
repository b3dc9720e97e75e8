package cleaner;

import java.io.File;

import app.sticker.FileUtils;
import db.AppContext;

/**
 * Empties the app's cache directory: downloaded files, preset data and HTTP caches kept there.
 */
public final class DataCleaner {

    private DataCleaner() {
    }

    public static void clear() {
        File[] children = AppContext.get().getCacheDir().listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            FileUtils.delete(child.getAbsolutePath());
        }
    }
}
