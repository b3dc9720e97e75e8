/*
 * Loads the tag list page by page for a caller-supplied key, keeping cursor state in static
 * synchronized maps that every call shares. loadTagList claims the key in loadingKeys and gets a
 * cursor and page from getCursorPair. It then either answers at once when the list has ended,
 * hands off to the bundled asset tags when the config is ready, or requests /r/t/tags. Every
 * completion path first removes the key and drops its result if the key was already gone, so each
 * claim delivers at most once. A short page, a forced failure or a local delivery sets the cursor
 * to "end".
 */
package app.api;

import app.sticker.CollectionUtils;
import text.StringUtils;

import android.util.Pair;

import com.calrolin.common.data.JsonModelParser;
import app.sticker.ThreadUtils;
import com.bratelio.sticker.http.HttpApiHelper;
import com.bratelio.sticker.http.Result;
import com.bratelio.sticker.http.ResultCallback;
import com.bratelio.sticker.pojo.OnlineTag;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import analytics.Analytics;
import callback.LoadCallback;
import app.config2.StickerConfig;
import db.AppContext;
import logging.Logger;
import app.service.ServiceLocator;

public class TagApi {
    /**
     * Holds, for each key, the id of the last tag received, which becomes the next "after" cursor,
     * or "end" once no more pages remain.
     */
    private static Map<String, String> afterCursors = Collections.synchronizedMap(new HashMap<>());
    /**
     * Holds the next page number for each key. Only a successful online load advances it; the
     * local and forced-failure paths leave it as it was.
     */
    private static final Map<String, Integer> pageCounts = Collections.synchronizedMap(new HashMap<>());
    /**
     * Holds the keys with a load in flight. Adding a key claims it, and removing it releases it
     * and decides whether a response is delivered.
     */
    private static Set<String> loadingKeys = Collections.synchronizedSet(new HashSet<>());

    private static Map<String, Object> buildTagParams(String after) {
        Map<String, Object> params = new LinkedHashMap<>();
        // The limit of 30 matches the hasMore test in loadTagList: a full page of 30 means another
        // page may follow.
        params.put("limit", 30);
        // The first page has an empty cursor and so sends no after parameter.
        if (!StringUtils.isEmpty(after)) {
            params.put("after", after);
        }
        params.put("client_ver", ServiceLocator.get(StickerConfig.class).getCreateTime());
        return params;
    }

    // Delivers the bundled default tags after a short delay instead of requesting them online
    private static boolean deferOnlineLoad(String key, boolean force, LoadCallback<OnlineTag> callback) {
        // When this returns true, the key stays claimed until deliverLocalTags runs 200 ms later
        // and releases it.
        StickerConfig cfg = ServiceLocator.get(StickerConfig.class);
        if (cfg.isReady()) {
            ThreadUtils.postDelayed(() -> deliverLocalTags(key, callback, force), 200);
            return true;
        }
        return false;
    }

    private static Pair<String, Integer> getCursorPair(String key, boolean force) {
        // Force, a missing cursor, or a missing page count before pagination has ended, restarts
        // from page 1 with an empty cursor.
        if (afterCursors.get(key) == null || force || (pageCounts.get(key) == null && !"end".equals(afterCursors.get(key)))) {
            return new Pair<>("", 1);
        }
        // Resumes from the stored cursor and page. For example, after a first full page whose last
        // tag id is 57, this gives ("57", 2). An ended key with no page count also lands here and
        // returns "end", which lets loadTagList stop.
        return new Pair<>(afterCursors.get(key), pageCounts.get(key));
    }

    private static void deliverLocalTags(String key, LoadCallback<OnlineTag> callback, boolean force) {
        // If the key was already released, the bundled tags are not delivered.
        if (!loadingKeys.remove(key)) {
            return;
        }
        try {
            List<OnlineTag> tags = readDefaultTags();
            if (callback != null) {
                callback.onLoaded(force, true, tags);
            }
            // The bundled tags form one complete list, so marking the key "end" makes later
            // non-forced calls return an empty page at once.
            afterCursors.put(key, "end");
        } catch (Throwable e) {
            if (callback != null) {
                callback.onError(Collections.emptyList(), e.getMessage());
            }
        }
    }

    /**
     * Reads the bundled JSON asset in one read. Any open, read or parse failure yields an empty
     * list instead of an error.
     */
    private static List<OnlineTag> readDefaultTags() {
        List<OnlineTag> tags = new ArrayList<>();
        try {
            InputStream is = AppContext.get().getAssets().open("default_hd_tag.json");
            byte[] buf = new byte[is.available()];
            is.read(buf);
            tags.addAll(parseTags(new String(buf)));
        } catch (Throwable e) {
        }
        return tags;
    }

    public static void loadTagList(String key, boolean force, boolean forceLocal, LoadCallback<OnlineTag> callback) {
        // prevent duplicate loading
        if (!loadingKeys.add(key)) {
            // A second call for a key that is already loading returns here without calling its
            // callback at all.
            return;
        }

        Pair<String, Integer> cursorPair = getCursorPair(key, force);
        // When the key has ended and the call is not forced, the caller gets an empty final page
        // and the key is released. A forced call never reaches this branch, because getCursorPair
        // restarts it from page 1.
        if (!force && StringUtils.equals(cursorPair.first, "end")) {
            if (callback != null) {
                callback.onLoaded(force, false, Collections.emptyList());
            }
            loadingKeys.remove(key);
            return;
        }

        Map<String, Object> param = buildTagParams(cursorPair.first);
        Logger.info("Api.Http.Tag","loadTagList: /r/t/tags" + "; param=" + param);

        try {
            // The event is logged before the local-or-online decision, so local deliveries are
            // counted as requests too.
            Analytics.logEvent("Api_Tag_Request");

            String url = "/r/t/tags";
            // 加载本地数据时，直接本地加载
            if (deferOnlineLoad(key, force, callback)) {
                // Returns without releasing the key, because deliverLocalTags releases it when it
                // runs.
                return;
            }
            HttpApiHelper.getAsync(url, param, null, true, 0, new ResultCallback<Result>() {
                @Override
                public void onSuccess(Result result) {
                    if (!loadingKeys.remove(key)) {
                        return;
                    }

                    try {
                        List<OnlineTag> tags = parseTags(result.getContent());
                        // For example, 30 tags set hasMore and make the last tag's id the cursor,
                        // while 12 tags store "end".
                        boolean hasMore = CollectionUtils.size(tags) >= 30;
                        if (callback != null) {
                            callback.onLoaded(force, hasMore, tags);
                        }

                        // The cursor and page are updated after the callback, so a load started
                        // from inside the callback still sees the previous cursor and page.
                        afterCursors.put(key, hasMore ? String.valueOf(tags.get(CollectionUtils.size(tags) - 1).getId()) : "end");
                        // The next page is derived from the pair read when the load started, not
                        // from the current map value.
                        int page = cursorPair.second + 1;
                        pageCounts.put(key, page);
                    } catch (Throwable e) {
                        Logger.error("Api.Http.Tag","loadTagList 0: ", e);
                        if (callback != null) {
                            callback.onError(Collections.emptyList(), result.getMsg());
                        }
                    }
                }

                @Override
                public void onFailure(Result result) {
                    if (!loadingKeys.remove(key)) {
                        return;
                    }

                    // 请求服务器tag异常下发默认分类
                    if (force) {
                        // A forced request that fails delivers the bundled tags as a complete list
                        // and ends pagination. A non-forced failure reports an error and keeps the
                        // cursor, so a retry asks for the same page.
                        afterCursors.put(key, "end");
                        if (callback != null) {
                            callback.onLoaded(true, false, readDefaultTags());
                        }
                        return;
                    }

                    Logger.info("Api.Http.Tag","loadTagList 0: " + result.getMsg());
                    if (callback != null) {
                        callback.onError(Collections.emptyList(), result.getMsg());
                    }
                }
            });
        } catch (Throwable e) {
            Logger.critical("Api.Http.Tag", "loadTagList: ", e);
            // The key is released here because no response callback will run to release it.
            loadingKeys.remove(key);

            if (callback != null) {
                callback.onError(Collections.emptyList(), e.getMessage());
            }
        }
    }

    private static List<OnlineTag> parseTags(String content) {
        // The online and asset paths share this parser, so both produce the same OnlineTag models.
        return JsonModelParser.createModels(content, OnlineTag.class);
    }
}
