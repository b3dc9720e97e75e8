package app.stickerutil;

import storage.KeyValueStore;

/**
 * Counts the stickers kept on the device (the list LocalStickerHelper keeps under "LocalStickerKey").
 */
public final class StickerCountHelper {

    private StickerCountHelper() {
    }

    public static int getLocalCount() {
        String[] stickers = KeyValueStore.getInstance().getArray("LocalStickerKey");
        return stickers == null ? 0 : stickers.length;
    }
}
