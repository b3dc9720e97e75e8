package app.analytics;

import android.text.TextUtils;

import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.pojo.OnlineStickerPack;

import java.util.HashMap;

/**
 * A map of string event parameters whose adders return this, so calls can be chained.
 */
public class EventParams extends HashMap<String, String> {

    public EventParams addParam(String key, String value) {
        put(key, value);
        return this;
    }

    public EventParams addStickerAuthor(OnlineSticker sticker) {
        return addAuthorType(sticker == null ? null : sticker.getAuthorTypeName());
    }

    public EventParams addPackAuthor(OnlineStickerPack sticker) {
        return addAuthorType(sticker == null ? null : sticker.getAuthorTypeName());
    }

    /**
     * A null or empty author type is recorded as "unknown".
     */
    public EventParams addAuthorType(String authorType) {
        return addParam("author", TextUtils.isEmpty(authorType) ? "unknown" : authorType);
    }

    /**
     * A null value is stored as is, because HashMap accepts null values.
     */
    public EventParams addFrom(String from) {
        put("from", from);
        return this;
    }

    public EventParams addPortal(String portal) {
        put("portal", portal);
        return this;
    }
}
