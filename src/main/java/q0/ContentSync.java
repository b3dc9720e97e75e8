package q0;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide list of the listeners that want to hear about content syncs.
 */
public final class ContentSync {
    private static final ContentSync INSTANCE = new ContentSync();

    private final List<ContentSyncListener> listeners = new CopyOnWriteArrayList<>();

    private ContentSync() {
    }

    public static ContentSync getInstance() {
        return INSTANCE;
    }

    public void addListener(ContentSyncListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }
}
