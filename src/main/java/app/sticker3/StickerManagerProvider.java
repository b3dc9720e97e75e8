/*
 * Holds one process-wide StickerPackManager. getInstance initializes it with AppContext.get() on
 * first use, and once the initialized flag is set, later init calls return without replacing the
 * context or the manager.
 */
package app.sticker3;

import android.annotation.SuppressLint;
import android.content.Context;

import db.AppContext;

public class StickerManagerProvider {
    private static volatile boolean initialized = false;

    private static final StickerManagerProvider instance = new StickerManagerProvider();

    @SuppressLint("StaticFieldLeak")
    private Context appContext;

    private StickerPackManager manager;

    public static StickerManagerProvider getInstance() {
        init(AppContext.get());
        return instance;
    }

    public static void init(Context context) {
        if (initialized) {
            return;
        }

        // The flag is set only after both fields, so a thread that sees it true through the
        // volatile read also sees the manager.
        instance.appContext = context;
        instance.manager = new StickerPackManager();
        initialized = true;
    }

    private StickerManagerProvider() {
    }

    public StickerPackManager getManager() {
        return this.manager;
    }
}
