package app.stickerutil;

import com.bratelio.sticker.pojo.WASticker;
import com.calrolin.common.data.JsonModelParser;

import java.util.ArrayList;
import java.util.List;

import storage.KeyValueStore;
import text.StringUtils;

/**
 * The WhatsApp stickers the user downloaded from the detail page, newest first, kept as JSON in
 * the key-value store.
 */
public final class WaStickerHelper {
    private static final String KEY = "wa_stickers_saved";
    private static final int MAX_SAVED = 200;

    private WaStickerHelper() {
    }

    /**
     * Puts the sticker first; an earlier entry with the same key is replaced.
     */
    public static synchronized void save(WASticker sticker) {
        if (sticker == null) {
            return;
        }
        List<WASticker> stickers = load();
        String key = sticker.obtainStickerKey();
        stickers.removeIf(saved -> StringUtils.isEqual(saved.obtainStickerKey(), key));
        stickers.add(0, sticker);
        while (stickers.size() > MAX_SAVED) {
            stickers.remove(stickers.size() - 1);
        }
        KeyValueStore.getInstance().putString(KEY, JsonModelParser.models2Json(stickers));
    }

    /**
     * Up to {@code limit} saved stickers other than the given one, newest first.
     */
    public static synchronized List<WASticker> findRelated(WASticker sticker, int limit) {
        String key = sticker == null ? null : sticker.obtainStickerKey();
        List<WASticker> related = new ArrayList<>();
        for (WASticker saved : load()) {
            if (related.size() >= limit) {
                break;
            }
            if (!StringUtils.isEqual(saved.obtainStickerKey(), key)) {
                related.add(saved);
            }
        }
        return related;
    }

    private static List<WASticker> load() {
        String json = KeyValueStore.getInstance().getString(KEY);
        List<WASticker> stickers = StringUtils.isEmpty(json) ? null : JsonModelParser.createModels(json, WASticker.class);
        return stickers == null ? new ArrayList<>() : new ArrayList<>(stickers);
    }
}
