/*
 * Builds analytics event parameter maps by putting string key/value pairs into a HashMap subclass.
 * The static factories start a new map with either one key/value pair or a single "portal" entry.
 * Every add method returns the same instance so calls can be chained. The fixed keys are "action",
 * "author", "from" and "portal", and a later put under the same key replaces the earlier value.
 */
package app.analytics;

import android.text.TextUtils;

import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.pojo.OnlineStickerPack;

import java.util.HashMap;

public class EventParams extends HashMap<String, String> {

    public static EventParams of(String key, String value) {
        return new EventParams().addParam(key, value);
    }

    /**
     * The one-value forms (of, create, ofValue) record that value as the "portal".
     */
    public static EventParams of(String portal) {
        return new EventParams().addPortal(portal);
    }

    public static EventParams ofValue(String portal) {
        return of(portal);
    }

    public static EventParams create(String key, String value) {
        return of(key, value);
    }

    public static EventParams create(String portal) {
        return of(portal);
    }

    public EventParams addParam(String key, String value) {
        put(key, value);
        return this;
    }

    public EventParams add(String key, String value) {
        return addParam(key, value);
    }

    public EventParams addAction(String action) {
        return addParam("action", action);
    }

    /**
     * Same as addPackAuthor: records the pack's author type.
     */
    public EventParams addPack(OnlineStickerPack pack) {
        return addPackAuthor(pack);
    }

    public EventParams addStickerAuthor(OnlineSticker sticker) {
        // A null sticker and an empty author type name both reach addAuthorType as empty, so both
        // are recorded as "unknown".
        return addAuthorType(sticker == null ? null : sticker.getAuthorTypeName());
    }

    public EventParams addPackAuthor(OnlineStickerPack sticker) {
        return addAuthorType(sticker == null ? null : sticker.getAuthorTypeName());
    }

    public EventParams addAuthorType(String authorType) {
        // TextUtils.isEmpty treats null and "" alike, so the "author" key always gets a non-empty
        // value.
        return addParam("author", TextUtils.isEmpty(authorType) ? "unknown" : authorType);
    }

    public EventParams addFrom(String from) {
        // Writes straight into the map; this has the same effect as addParam("from", from).
        put("from", from);
        return this;
    }

    public EventParams addPortal(String portal) {
        put("portal", portal);
        return this;
    }
}
