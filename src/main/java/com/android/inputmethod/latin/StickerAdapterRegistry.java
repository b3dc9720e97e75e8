/*
 * Holds the listeners that StickerSender.Sending tells when a file name starts or stops being
 * sent. The copy-on-write set lets notification run while listeners register from elsewhere.
 */
package com.android.inputmethod.latin;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** The sticker grids on screen, told when a sticker starts or ends being sent. */
public final class StickerAdapterRegistry {
    private static final Set<StickerSender.Sending.OnSendingChangeListener> sAdapters = new CopyOnWriteArraySet<>();

    private StickerAdapterRegistry() {
    }

    public static void register(StickerSender.Sending.OnSendingChangeListener adapter) {
        // Null is ignored. A listener added twice is held once.
        if (adapter != null) sAdapters.add(adapter);
    }

    public static void unregister(StickerSender.Sending.OnSendingChangeListener adapter) {
        if (adapter != null) sAdapters.remove(adapter);
    }

    public static boolean isStickerBusy(String fileName) {
        return StickerSender.Sending.isSending(fileName);
    }

    /**
     * Sending.set calls this after updating its set, so isStickerBusy already shows the new state
     * inside the callback.
     */
    static void notifySendingChange(String fileName, boolean sending) {
        for (StickerSender.Sending.OnSendingChangeListener adapter : sAdapters) {
            adapter.onSendingChange(fileName, sending);
        }
    }
}
