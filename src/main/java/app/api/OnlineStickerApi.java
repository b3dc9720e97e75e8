/*
 * Loads paged sticker lists from HTTP endpoints, fetches single stickers, uploads new stickers and
 * their files, updates sticker fields and reports user operations on stickers. The two list
 * loaders share three static maps keyed by tab id: the next-page cursor, the page number and the
 * set of tabs with a request in flight. The static helpers build the query parameters from these
 * maps, and the HTTP callbacks write them back. When a server call fails or a forced reload is
 * requested, the loaders answer from the HTTP cache or from default sticker JSON bundled in the
 * app assets. Every result reaches the caller only through the given callback, and the callback
 * may be null.
 */
package app.api;

import app.config2.StickerConfig;
import app.helpers.PresetAssetsHelper;
import app.sticker.CollectionUtils;
import app.sticker.SourceClassifier;
import text.StringUtils;
import app.sticker.ThreadUtils;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calrolin.common.data.JsonModelParser;
import com.calrolin.usercenter.UserCenter;
import com.bratelio.sticker.http.HttpApiHelper;
import com.bratelio.sticker.http.Result;
import com.bratelio.sticker.http.ResultCallback;
import com.bratelio.sticker.moudle.maker.Material;
import com.bratelio.sticker.moudle.maker.StickerTemplate;
import com.bratelio.sticker.pojo.OnlineSticker;

import analytics.Analytics;
import callback.LoadCallback;
import app.callback.StickerCallback;
import db.AppContext;
import logging.DebugReporter;
import logging.Logger;
import app.service.ServiceLocator;
import storage.KeyValueStore;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class OnlineStickerApi {

    /**
     * Log tag for most debug and warn messages here. A few error logs repeat the same literal
     * instead of using the constant.
     */
    private static final String TAG_HTTP = "Api.Http.Sticker";

    /**
     * key:tabId
     * value:nextPageCursor
     */
    private static final Map<String, String> responseCache = Collections.synchronizedMap(new HashMap<>());
    /**
     * Page number last used per tab id, written only after a successful list response. The cursor
     * map above can get a tab id that has no page here, because the failure paths and the disabled
     * path store "end" without a page. In that case getPagingState returns a null page and the
     * "page" parameter is left out.
     */
    private static final Map<String, Integer> pageStates = Collections.synchronizedMap(new HashMap<>());
    /**
     * Tab ids with a list load in flight. A second load for the same tab is dropped silently while
     * one is running, with no callback. Every exit path must remove the id, otherwise that tab can
     * never load again.
     */
    private static final Set<String> loadingIds = Collections.synchronizedSet(new HashSet<>());

    /**
     * Deprecated entry that turns a numeric tab type into a path through getTabPath and always
     * reads through the cache. Because getTabPath has a default branch, the path here is never
     * empty.
     */
    @Deprecated
    public static void loadTabStickers(final String tabId, final String sources, int tabType, final String queryTag, @Nullable final String queryKey, final int sortType, boolean anim, final boolean requestServer, boolean autoLoadDefaultWhenGotNothing, @Nullable final LoadCallback<OnlineSticker> callback) {
        String path = getTabPath(tabType);
        loadOnlineStickerList(tabId, sources, path, true, queryTag, queryKey, null, sortType, anim, requestServer, autoLoadDefaultWhenGotNothing, callback);
    }

    /**
     * Same as loadTabStickers but with no keyword and the sort order fixed at 1.
     */
    @Deprecated
    public static void loadTabStickersLegacy(final String tabId, final String sources, int tabType, final String queryTag, boolean anim, final boolean requestServer, boolean autoLoadDefaultWhenGotNothing, @Nullable final LoadCallback<OnlineSticker> callback) {
        String path = getTabPath(tabType);
        loadOnlineStickerList(tabId, sources, path, true, queryTag, null, null, 1, anim, requestServer, autoLoadDefaultWhenGotNothing, callback);
    }

    /**
     * Loads one page for a tab. It claims the tab in loadingIds, works out the cursor and page,
     * builds the parameters and may post a cached preview. It then either hands off to the
     * disabled-mode defaults or sends an async GET, whose callback stores the next cursor and page
     * and answers the callback. queryKey changes the cursor format, and sources "onPull" bypasses
     * the HTTP cache.
     */
    public static void loadOnlineStickerList(final String tabId, final String sources, final String onlinePath, final boolean hitCache, final String queryTag, @Nullable final String queryKey, final List<String> queryTags,
                                             final int sortType, boolean anim, final boolean requestServer, boolean autoLoadDefaultWhenGotNothing, @Nullable final LoadCallback<OnlineSticker> callback) {
        // Set.add returns false when the tab is already loading, so concurrent loads of one tab
        // collapse into the first one.
        if (!loadingIds.add(tabId)) {
            return;
        }

        // requestServer restarts paging: it yields an empty cursor and page 1 even when a cursor
        // is stored.
        Pair<String, Integer> lastPageCursor = getPagingState(tabId, requestServer);
        // Example: a stored cursor of "end" with requestServer false gives hasMore false, so the
        // tab answers empty. With requestServer true, loading always goes ahead.
        boolean hasMore = !StringUtils.equals(lastPageCursor.first, "end") || requestServer;
        if (!hasMore) {
            // The end of the list is reported as a successful empty load, not as an error, and the
            // tab is released so a later forced reload can run.
            if (callback != null) {
                callback.onLoaded(requestServer, hasMore, Collections.emptyList());
            }
            loadingIds.remove(tabId);
            return;
        }
        // An empty path releases the tab and returns without calling the callback at all.
        if (TextUtils.isEmpty(onlinePath)) {
            loadingIds.remove(tabId);
            return;
        }
        Map<String, Object> params = buildListParams(queryTag, queryKey, lastPageCursor, sortType, anim, queryTags);
        Logger.debug(TAG_HTTP, "loadOnlineStickerList: " + onlinePath + "; param=" + params);
        try {
            // On a forced reload, the cached copy of the same request is shown first as a preview,
            // unless the caller asked for defaults when nothing comes back.
            if (requestServer && !autoLoadDefaultWhenGotNothing) {
                postStickerList(onlinePath, params, hitCache, anim, callback);
            }
            // When this returns true, the delayed task inside handleIfDisabled releases the tab
            // and answers the callback, and no HTTP request is sent.
            if (handleIfDisabled(tabId, requestServer, callback)) return;

            Map<String, String> pathVariables = null;
            // Only the following-feed path has a placeholder. It is filled with the signed-in
            // user's id.
            if (TextUtils.equals(onlinePath, "/r/u/users/{userId}/following/stickers")) {
                pathVariables = Collections.singletonMap("userId", UserCenter.getInstance().getUserId());
            }
            // The fourth argument enables the cache for every source except "onPull". A timeout of
            // 0 is passed through.
            HttpApiHelper.getAsync(onlinePath, params, pathVariables, !StringUtils.equals("onPull", sources), 0, new ResultCallback<Result>() {
                @Override
                public void onSuccess(Result result) {
                    // If the tab was already released, the response is ignored, so the callback is
                    // not answered twice for one claim.
                    if (!loadingIds.remove(tabId)) {
                        return;
                    }

                    try {
                        List<OnlineSticker> stickers = parseStickers(result.getContent());

                        // A full page of 18, the same number sent as "limit", means more may
                        // follow. A shorter page ends paging.
                        boolean hasMoreNow = CollectionUtils.size(stickers) >= 18;
                        String nextCursor = "end";
                        if (hasMoreNow) {
                            OnlineSticker lastOne = stickers.get(CollectionUtils.size(stickers) - 1);
                            // Without a keyword the cursor is the last sticker's id. With one it
                            // is score and download count joined by a comma; for example, score 7
                            // and count 42 give "7,42".
                            nextCursor = TextUtils.isEmpty(queryKey) ? lastOne.getId() : lastOne.getScore() + "," + lastOne.getdCount();
                        }
                        // Storing "end" makes the next non-forced load answer empty without a
                        // request.
                        responseCache.put(tabId, nextCursor);
                        if (callback != null) {
                            callback.onLoaded(requestServer, hasMoreNow, stickers);
                        }

                        // The stored page is one more than the page this request used, so page 1
                        // stores 2. This runs after the callback, so a callback that starts the
                        // next load at once still reads the old page.
                        Integer pageNow = lastPageCursor.second;
                        pageNow += 1;
                        pageStates.put(tabId, pageNow);
                    } catch (Throwable e) {
                        Logger.error("Api.Http.Sticker", "loadOnlineStickerList 0: ", e);
                        if (callback != null) {
                            callback.onError(Collections.emptyList(), result.getMsg());
                        }
                    }
                }

                @Override
                public void onFailure(Result result) {
                    if (!loadingIds.remove(tabId)) {
                        return;
                    }
                    // A failed forced reload marks the tab ended and answers successfully from the
                    // cached response, or from the bundled defaults when the cache is empty, with
                    // hasMore false.
                    if (requestServer) {
                        responseCache.put(tabId, "end");
                        if (callback != null) {
                            // This runs synchronously on the callback thread and reads the cache
                            // and the assets there.
                            callback.onLoaded(true, false, fetchStickers(onlinePath, params, false, anim, false));
                        }
                    } else {
                        Logger.debug(TAG_HTTP, "loadOnlineStickerList 0: " + result.getMsg());
                        if (callback != null) {
                            callback.onError(Collections.emptyList(), result.getMsg());
                        }
                    }
                }
            });
        } catch (Throwable e) {
            Logger.error(TAG_HTTP, "loadOnlineStickerList: ", e);
            loadingIds.remove(tabId);
            if (callback != null) {
                callback.onError(Collections.emptyList(), e.getMessage());
            }
        }
    }

    /**
     * Variant that passes no tag list, so the "include" parameter is never sent.
     */
    public static void loadOnlineStickerListNoTags(final String tabId, final String sources, final String onlinePath, final boolean hitCache, final String queryTag, @Nullable final String queryKey,
                                                   final int sortType, boolean anim, final boolean requestServer, boolean autoLoadDefaultWhenGotNothing, @Nullable final LoadCallback<OnlineSticker> callback) {
        loadOnlineStickerList(tabId, sources, onlinePath, hitCache, queryTag, queryKey, null, sortType, anim, requestServer, autoLoadDefaultWhenGotNothing, callback);

    }

    /**
     * Loads one page of stickers related to relatedId: a template's DIYs, a user's lists, related
     * stickers or a group's stickers, chosen by getRelatedPath. It keeps the same guard, paging
     * and fallback rules as loadOnlineStickerList. It also logs request analytics and passes the
     * caller's timeout. Here the cursor is always the last id, and the failure fallback never uses
     * the bundled defaults.
     */
    public static void loadOnlineStickerListById(final String tabId, final String sources, int tabType, String relatedId, boolean anim, int taskSize, long fetchTimeoutMs, final boolean requestServer, boolean autoLoadDefaultWhenGotNothing, @Nullable final LoadCallback<OnlineSticker> callback) {
        if (!loadingIds.add(tabId)) {
            return;
        }

        // A forced reload restarts at an empty cursor and page 1, as in the list loader.
        Pair<String, Integer> lastPageCursor = getPagingState(tabId, requestServer);
        boolean hasMore = !StringUtils.equals(lastPageCursor.first, "end") || requestServer;
        if (!hasMore) {
            if (callback != null) {
                // Unlike the list loader, hasMore is passed as the literal false. The value is the
                // same, because this branch only runs when hasMore is false.
                callback.onLoaded(requestServer, false, Collections.emptyList());
            }
            loadingIds.remove(tabId);
            return;
        }
        String path = getRelatedPath(tabType);

        // taskSize is only sent for tab type 4. See buildIdQueryParams.
        Map<String, Object> params = buildIdQueryParams(tabType, lastPageCursor, anim, taskSize);
        Logger.debug(TAG_HTTP, "loadOnlineStickerListById: " + path + "; param=" + params);
        try {
            if (requestServer && !autoLoadDefaultWhenGotNothing) {
                // The preview reads the cache with the indexer flag set, so it never falls back to
                // the defaults and is skipped when nothing is cached.
                postStickerList(path, params, true, anim, callback);
            }
            if (handleIfDisabled(tabId, requestServer, callback)) return;

            // Each related path uses only one of these placeholders. Filling all three with the
            // same id lets one map serve any tab type.
            Map<String, String> pathParams = new HashMap<>();
            pathParams.put("stickerId", relatedId);
            pathParams.put("userId", relatedId);
            pathParams.put("groupsId", relatedId);
            HttpApiHelper.getAsync(path, params, pathParams, !StringUtils.equals("onPull", sources), fetchTimeoutMs, new ResultCallback<Result>() {
                @Override
                public void onSuccess(Result result) {
                    Analytics.logEvent("Api_Sticker_Request_Succ");
                    if (!loadingIds.remove(tabId)) {
                        return;
                    }

                    try {
                        List<OnlineSticker> onlineStickers = parseStickers(result.getContent());

                        // The same 18-item rule as the list loader decides whether a next page
                        // exists.
                        boolean hasMoreNow = CollectionUtils.size(onlineStickers) >= 18;
                        String nextCursor = "end";
                        if (hasMoreNow) {
                            OnlineSticker lastOne = onlineStickers.get(CollectionUtils.size(onlineStickers) - 1);
                            nextCursor = lastOne.getId();
                        }
                        responseCache.put(tabId, nextCursor);
                        if (callback != null) {
                            callback.onLoaded(requestServer, hasMoreNow, onlineStickers);
                        }

                        Integer pageNow = lastPageCursor.second;
                        pageNow += 1;
                        pageStates.put(tabId, pageNow);
                    } catch (Throwable e) {
                        Logger.error("Api.Http.Sticker", "loadOnlineStickerListById 0: ", e);
                        if (callback != null) {
                            callback.onError(Collections.emptyList(), result.getMsg());
                        }
                    }
                }

                @Override
                public void onFailure(Result result) {
                    Analytics.logEvent("Api_Sticker_Request_Fail");
                    if (!loadingIds.remove(tabId)) {
                        return;
                    }
                    if (requestServer) {
                        responseCache.put(tabId, "end");
                        if (callback != null) {
                            // Passing true means an empty cache is answered with an empty list,
                            // not the bundled defaults.
                            callback.onLoaded(true, false, fetchStickers(path, params, true, anim, false));
                        }
                    } else {
                        Logger.debug(TAG_HTTP, "loadOnlineStickerListById 0: " + result.getMsg());
                        if (callback != null) {
                            callback.onError(Collections.emptyList(), result.getMsg());
                        }
                    }
                }
            });
        } catch (Throwable e) {
            Logger.error(TAG_HTTP, "loadOnlineStickerListById: ", e);
            loadingIds.remove(tabId);
            if (callback != null) {
                callback.onError(Collections.emptyList(), e.getMessage());
            }
        }
    }

    /**
     * Shows cached results early. It reads the cached response for the same path and parameters
     * and posts it to onPreview after 100 ms on ThreadUtils. If nothing is cached it does nothing.
     * With isQueryByIndexerDatabase false, an empty cache is replaced by the defaults, so a
     * preview is always posted. Exceptions inside the delayed task are swallowed.
     */
    private static void postStickerList(String path, Map<String, Object> params, boolean isQueryByIndexerDatabase, boolean anim, @Nullable final LoadCallback<OnlineSticker> callback) {
        List<OnlineSticker> stickers = fetchStickers(path, params, isQueryByIndexerDatabase, anim, false);
        if (CollectionUtils.isEmpty(stickers)) {
            return;
        }
        // hand the cached list to the callback as a preview after a short delay
        ThreadUtils.executeDelayed(() -> {
            try {
                Analytics.logEvent("Api_Sticker_Request_Preview_Succ");
                callback.onPreview(stickers);
            } catch (Throwable ignore) {
            }
        }, 100L);
    }

    /**
     * Reads the bundled default stickers. The asset is picked in this order: enableManifestDefault
     * selects the show list, else isAnim selects the animated list, else a loaded StickerConfig
     * selects the HD list, else the plain list under PresetAssetsHelper's asset directory. Any
     * error yields whatever was collected, which is an empty list unless parsing already
     * succeeded.
     */
    public static List<OnlineSticker> loadDefaultStickers(boolean isAnim, boolean enableManifestDefault) {
        List<OnlineSticker> onlineStickers = new ArrayList<>();
        try {
            String assetPath = enableManifestDefault ? "default_show_stickers.json" : isAnim ? "default_anim_stickers.json" : ServiceLocator.get(StickerConfig.class).isLoaded() ? "default_hd_stickers.json" : PresetAssetsHelper.withAssetDir("default_stickers.json");
            InputStream ins = AppContext.get().getAssets().open(assetPath);
            // The buffer is sized from available() and filled by a single read call.
            byte[] by = new byte[ins.available()];
            ins.read(by);
            onlineStickers.addAll(parseStickers(new String(by)));
        } catch (Throwable ignore) {
        }
        return onlineStickers;
    }

    /**
     * Returns false while StickerConfig is not ready, and the caller then goes on with the HTTP
     * request. Otherwise it schedules a task after 200 ms that releases the tab and answers with
     * the default stickers, and it returns true. That task sends hasMore true and then stores
     * "end", so the next non-forced load of the tab answers empty.
     */
    private static boolean handleIfDisabled(String tabId, boolean requestServer, LoadCallback<OnlineSticker> callback) {
        if (!ServiceLocator.get(StickerConfig.class).isReady()) {
            return false;
        }
        // answer with the bundled default stickers instead of the server
        ThreadUtils.executeDelayed(() -> {
            // If the tab was already released, this delayed answer is dropped.
            if (!loadingIds.remove(tabId)) {
                return;
            }
            try {
                List<OnlineSticker> stickers = loadDefaultStickers(false, false);
                if (callback != null) {
                    callback.onLoaded(requestServer, true, stickers);
                }
                responseCache.put(tabId, "end");
            } catch (Throwable e) {
                if (callback != null) {
                    callback.onError(Collections.emptyList(), e.getMessage());
                }
            }
        }, 200L);
        return true;
    }

    /**
     * Builds a list from the HTTP cache only, with no network request. An empty or missing cached
     * body gives no stickers. The bundled defaults are added only when the indexer flag is false
     * and nothing was parsed. wantLoadShowStickers is passed on as enableManifestDefault.
     */
    private static List<OnlineSticker> fetchStickers(String path, Map<String, Object> params, boolean isQueryByIndexerDatabase, boolean anim, boolean wantLoadShowStickers) {
        String result = HttpApiHelper.getCachedString(path, params, null, true);
        List<OnlineSticker> stickers = new ArrayList<>();
        if (!StringUtils.isEmpty(result)) {
            stickers.addAll(parseStickers(result));
        }

        // nothing cached: fall back to the bundled default stickers
        if (!isQueryByIndexerDatabase && CollectionUtils.isEmpty(stickers)) {
            List<OnlineSticker> defaultStickers = loadDefaultStickers(anim, wantLoadShowStickers);
            stickers.addAll(defaultStickers);
        }
        return stickers;
    }

    /**
     * Same as fetchStickerInfoBlocking with caching allowed.
     */
    @Nullable
    public static OnlineSticker fetchStickerInfo(String stickerId, long timeoutMs) {
        return fetchStickerInfoBlocking(stickerId, true, timeoutMs);
    }

    /**
     * Fetches one sticker by id. It can wait up to timeoutMs for the async response through a
     * one-count gate. Both callbacks count the gate down, but only a success fills the holder, so
     * a failure or a timeout returns null.
     */
    @Nullable
    public static OnlineSticker fetchStickerInfoBlocking(String stickerId, boolean canCache, long timeoutMs) {
        // Ids that contain "/" or "storage", such as a local file path, are rejected with null and
        // never sent.
        if (StringUtils.containsAny(stickerId, "/", "storage")) {
            Analytics.logEvent("Api_Sticker_Request_Id_Wrong");
            return null;
        }
        OnlineSticker onlineSticker = null;
        ThreadUtils.CountDownGate gate = ThreadUtils.newCountDownGate(1);
        ThreadUtils.Holder<OnlineSticker> holder = new ThreadUtils.Holder<>();
        Analytics.logEvent("Api_Sticker_Request");
        Map<String, Object> params = new LinkedHashMap<>();
        // client_ver is sent with every sticker request here and is taken from
        // StickerConfig.getCreateTime.
        params.put("client_ver", ServiceLocator.get(StickerConfig.class).getCreateTime());
        HttpApiHelper.getAsync("/r/s/stickers/{stickerId}", params, Collections.singletonMap("stickerId", stickerId), canCache, 0, new ResultCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                holder.setValue(parseSticker(result.getContent()));
                gate.countDown();
            }

            @Override
            public void onFailure(Result result) {
                Logger.warn(TAG_HTTP, "loadOnlineStickerInfo: " + result.getMsg());
                gate.countDown();
            }
        });
        // waits only when a timeout is given
        if (timeoutMs > 0) {
            gate.await(timeoutMs);
        }
        onlineSticker = holder.getValue();
        return onlineSticker;
    }

    /**
     * Parses one sticker while Gson skips fields named updateTime, author and area. Those fields
     * stay at their defaults in the model.
     */
    @Nullable
    private static OnlineSticker parseSticker(String result) {
        return JsonModelParser.createModel(result, OnlineSticker.class, new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return StringUtils.equalsAny(f.getName(), "updateTime", "author", "area");
            }

            @Override
            public boolean shouldSkipClass(Class<?> aClass) {
                return false;
            }
        }).create());
    }

    /**
     * Parses a sticker array with the same three fields skipped, and drops null entries before
     * returning, so callers never see null elements.
     */
    private static List<OnlineSticker> parseStickers(String result) {
        List<OnlineSticker> onlineStickers = JsonModelParser.createModels(result, OnlineSticker.class, new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f1) {
                return StringUtils.equalsAny(f1.getName(), "updateTime", "author", "area");
            }

            @Override
            public boolean shouldSkipClass(Class<?> aClass) {
                return false;
            }
        }).create());
        CollectionUtils.removeNulls(onlineStickers);
        Logger.debug(TAG_HTTP, "buildResults: " + onlineStickers.size());
        return onlineStickers;
    }

    /**
     * 新增贴纸
     */
    public static void uploadSticker(final OnlineSticker onlineSticker, String tab, @Nullable final String templateId, @Nullable final String bgId, @Nullable final String styleTemplateIds, boolean allowSearch, final String md5, final String shareOrDownload, @Nullable final StickerCallback<OnlineSticker> callback) {
        // The sticker is reported before the null check, so null is reported too.
        DebugReporter.report(onlineSticker);
        // A null sticker is answered with an error and the user is signed out.
        if (onlineSticker == null) {
            if (callback != null) {
                callback.onError(Collections.emptyList(), "online sticker null");
            }
            UserCenter.getInstance().signOut();
            return;
        }
        // An author id of "fake_id" is treated the same way: an error and a sign-out, with no
        // upload.
        if (StringUtils.equals(onlineSticker.getAuthorId(), "fake_id")) {
            if (callback != null) {
                callback.onError(Collections.emptyList(), "fake user id");
            }
            UserCenter.getInstance().signOut();
            return;
        }
        //通过body来传递参数
        Map<String, Object> params1 = new HashMap<>();
        params1.put("id", onlineSticker.getId());
        params1.put("authorId", onlineSticker.getAuthorId());
        params1.put("authorName", onlineSticker.getAuthorName());
        params1.put("authorAvatar", onlineSticker.getAuthorAvatar());
        // The boolean is sent as 1 or 0.
        params1.put("allowSearch", allowSearch ? 1 : 0);
        params1.put("md5", md5);
        // Giving a template id also sends isTemplate as 3.
        if (!StringUtils.isEmpty(templateId)) {
            params1.put("templateId", templateId);
            params1.put("isTemplate", 3);
        }
        if (!StringUtils.isEmpty(bgId)) {
            params1.put("bgId", bgId);
        }

        // A missing style template id is sent as an empty string, not left out.
        params1.put("templateStyleId", styleTemplateIds == null ? "" : styleTemplateIds);

        params1.put("groupId", UserCenter.getInstance().getRemoteUserGroupId());
        params1.put("clientVer", ServiceLocator.get(StickerConfig.class).getCreateTime());
        params1.put("bucket", ServiceLocator.get(StickerConfig.class).getName());
        params1.put("anim", onlineSticker.getAnim());
        // With no tab given, the class is taken from the sticker id. Every "sticker_" is removed,
        // then the text before the first "_" is kept. For example, "sticker_cats_123" becomes
        // "cats_123", then "cats". An id with no underscore is used whole.
        if (TextUtils.isEmpty(tab)) {
            tab = onlineSticker.getId().replaceAll("sticker_", "").split("_")[0];
        }
        if (!StringUtils.isEmpty(tab)) {
            params1.put("classification", tab);
        }
        params1.put("contentLang", ServiceLocator.get(StickerConfig.class).getSize());
        // The user-entered text is stored in KeyValueStore under the sticker's ".webp" info key
        // plus ":input_text".
        String textField = KeyValueStore.getInstance().getString("info_" + onlineSticker.getId() + ".webp:input_text");
        if (!TextUtils.isEmpty(textField)) {
            params1.put("textField", textField);
        }
        // The info string is always put, even when the store returns nothing for it.
        params1.put("info", KeyValueStore.getInstance().getString("info_" + onlineSticker.getId() + ".webp"));
        // Only a non-null template string is sent.
        String fix = buildStyleTemplate(onlineSticker);
        if (fix != null) {
            params1.put("styleTemplate", fix);
        }

        Logger.debug(TAG_HTTP, "uploadSticker: bodyParams=" + params1);
        // client_ver goes in the query, and the sticker fields go in the request body.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("client_ver", ServiceLocator.get(StickerConfig.class).getCreateTime());
        HttpApiHelper.postAsync("/r/s/stickers", params, params1, null, false, 0, new ResultCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                if (result != null && !StringUtils.isEmpty(result.getContent())) {
                    Logger.debug(TAG_HTTP, "upload success content = " + result.getContent());
                }
                // shareOrDownload picks the answer. "download" returns the parsed sticker, and
                // gives no callback at all if parsing yields null. "share" returns the sticker
                // only when it has a short id, otherwise an empty list. Any other value returns an
                // empty list.
                if (StringUtils.equals(shareOrDownload, "download")) {
                    OnlineSticker onlineSticker = parseSticker(result.getContent());
                    if (callback != null && onlineSticker!=null) {
                        callback.onLoaded(false, false, Collections.singletonList(onlineSticker));
                    }
                } else  if(StringUtils.equals(shareOrDownload, "share")) {
                    OnlineSticker onlineSticker = parseSticker(result.getContent());
                    if (null == onlineSticker || StringUtils.isEmpty(onlineSticker.getShortId())) {
                        if (callback != null) {
                            callback.onLoaded(false, false, Collections.emptyList());
                        }
                    }else {
                        if (callback != null) {
                            callback.onLoaded(false, false, Collections.singletonList(onlineSticker));
                        }
                    }
                }
                else {
                    if (callback != null) {
                        callback.onLoaded(false, false, Collections.emptyList());
                    }
                }
            }

            @Override
            public void onFailure(Result result) {
                if (callback != null) {
                    callback.onError(Collections.emptyList(), result.getMsg());
                }
            }
        });
    }


    /**
     * Prepares the stored style template for upload. An empty stored value is returned unchanged.
     * Otherwise the template is parsed, every material with a null tid gets an empty string, and
     * the result is serialized again with a default Gson. If anything throws, including a template
     * that parses to null, the raw stored string is returned.
     */
    private static String buildStyleTemplate(OnlineSticker onlineSticker) {
        String fix;
        String template = KeyValueStore.getInstance().getString("s_tmpl:" + onlineSticker.getId());
        try {
            if (!StringUtils.isEmpty(template)) {
                Logger.debug(TAG_HTTP, "Material fixed before = " + template);
                StickerTemplate templateObj = JsonModelParser.createModel(template, StickerTemplate.class);
                List<Material> materials = templateObj.getMaterials();
                if (materials != null) {
                    for (Material material : materials) {
                        if (material.getTid() == null) {
                            material.setTid("");
                        }
                    }
                }
                fix = new Gson().toJson(templateObj);
                Logger.debug(TAG_HTTP, "Material fixed after = " + fix);
            } else {
                return template;
            }
            return fix;
        } catch (Throwable t) {
            Logger.error("Api.Http.Sticker", "upload sticker getFixedStickerTemplate error ", t);
        }
        return template;
    }

    /**
     * Sends the share link only when it is non-empty and at most 100 characters. A 101-character
     * link is skipped without any log. No callback is given, so the result is only logged.
     */
    public static void updateShareLink(OnlineSticker onlineSticker) {
        if (onlineSticker != null && !TextUtils.isEmpty(onlineSticker.getShareLink())
                && onlineSticker.getShareLink().length() <= 100) {
            Map<String, Object> requestMap = new ArrayMap<>();
            requestMap.put("shareLink", onlineSticker.getShareLink());
            Logger.debug(TAG_HTTP, "updateOnlineStickerShareLink: id=" + onlineSticker.getId() + " shareLink=" + onlineSticker.getShareLink());
            updateStickerFields(onlineSticker.getId(), requestMap);
        }
    }

    /**
     * Fire-and-forget version of updateSticker.
     */
    public static void updateStickerFields(String stickerId, Map<String, Object> requestMap) {
        updateSticker(stickerId, requestMap, null);
    }

    /**
     * Sends a PUT with the fields in requestMap as the body and forwards the result to the
     * optional callback. The request does not use the cache and passes a timeout of 0.
     */
    public static void updateSticker(final String stickerId, final Map<String, Object> requestMap, final ResultCallback callback) {
        Logger.debug(TAG_HTTP, "updateSticker: id=" + stickerId + "bodyParams=" + requestMap);
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("client_ver", ServiceLocator.get(StickerConfig.class).getCreateTime());
        HttpApiHelper.putAsync("/r/s/stickers/{stickerId}", params, requestMap, Collections.singletonMap("stickerId", stickerId), false, 0, new ResultCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                Logger.debug(TAG_HTTP, "updateSticker success: id=" + stickerId + "bodyParams=" + requestMap);
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(Result result) {
                Logger.debug(TAG_HTTP, "updateSticker fail:" + result.getMsg());
                if (callback != null) {
                    callback.onFailure(result);
                }
            }
        });
    }

    /**
     * Records an operation with no tags, no content and subtype 0.
     */
    public static void recordOperation(OnlineSticker onlineSticker, OperationType operateType) {
        recordOperation(onlineSticker, operateType, null, null);
    }

    public static void recordOperation(OnlineSticker onlineSticker, OperationType operateType, List<String> tags, String content) {
        sendOperation(onlineSticker, operateType, tags, content, 0);
    }

    /**
     * Posts one user operation on a sticker. Nothing is sent for a null sticker, an OTHER
     * operation or a sticker without an id. The result is only logged, so callers get no feedback.
     */
    public static void sendOperation(OnlineSticker onlineSticker, final OperationType operateType, final List<String> tags, final String content, final int subtype) {
        if (onlineSticker == null || operateType == OperationType.OTHER || TextUtils.isEmpty(onlineSticker.getId())) {
            return;
        }
        //通过body来传递参数
        final Map<String, Object> params1 = new HashMap<>();
        params1.put("operation", operateType.getLabel());
        params1.put("resourceId", onlineSticker.getId());
        params1.put("userId", UserCenter.getInstance().getCurrentUser().getId());
        params1.put("name", UserCenter.getInstance().getCurrentUser().getName());
        // subtype is sent only for LIKE and DAMAGE operations and left out for every other type.
        if (operateType == OperationType.LIKE || operateType == OperationType.DAMAGE) {
            params1.put("subtype", subtype);
        }

        if (!StringUtils.isEmpty(UserCenter.getInstance().getPhotoUrl())) {
            params1.put("photoUrl", UserCenter.getInstance().getPhotoUrl());
        }
        if (!StringUtils.isEmpty(content)) {
            params1.put("content", content);
        }
        if (!CollectionUtils.isEmpty(tags)) {
            // Tags are sent as a JSON array in their list order.
            JSONArray jsTags = new JSONArray();
            for (String tag : tags) {
                jsTags.put(tag);

            }
            params1.put("tags", jsTags);
        }
        // The channel comes from the sticker's "source" extra. Any exception while reading or
        // classifying it leaves the channel out instead of stopping the request.
        String srcFrom = null;
        try {
            srcFrom = SourceClassifier.classify(onlineSticker.getExtras().getStringExtra("source"));
        } catch (Throwable ignored) {
        }
        if (!StringUtils.isEmpty(srcFrom)) {
            params1.put("channel", srcFrom);
        }
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("client_ver", ServiceLocator.get(StickerConfig.class).getCreateTime());
        HttpApiHelper.postAsync("/r/s/stickers/{stickerId}/operation", params, params1, Collections.singletonMap("stickerId", onlineSticker.getId()), false, 0, new ResultCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                Logger.debug(TAG_HTTP, "recordOperation success: operate=" + operateType.getLabel() + " bodyParams=" + params1);
            }

            @Override
            public void onFailure(Result result) {
                Logger.debug(TAG_HTTP, "recordOperation fail:" + result.getMsg());
            }
        });
    }

    /**
     * Maps a tab type to its list path. Type 20 is the following feed, whose placeholder
     * loadOnlineStickerList fills in. Any unlisted value, including 0 and 1, falls back to the
     * news tab.
     */
    private static String getTabPath(int tabId) {
        switch (tabId) {
            case 2:
                return "/r/s/tabs/tops";
            case 3:
                return "/r/s/tabs/trendings";
            case 4:
                return "/r/t/tabs/stickers";
            case 5:
                return "/r/s/tabs/hds";
            case 6:
                return "/r/s/tabs/templates";
            case 7:
                return "/r/s/tabs/diys";
            case 8:
                return "/r/s/stickers/list/search";
            case 9:
                return "/r/s/tabs/shows";
            case 10:
                return "/r/s/tabs/hds/custom";
            case 20:
                return "/r/u/users/{userId}/following/stickers";
            default:
                return "/r/s/tabs/news";
        }
    }

    /**
     * Maps a related-list type to its path. Each path uses one of the placeholders that
     * loadOnlineStickerListById fills in. Any unlisted value, including 3, gets the group path.
     */
    private static String getRelatedPath(int tabId) {
        switch (tabId) {
            case 1:
                return "/r/s/templates/{stickerId}/diys";
            case 2:
                return "/r/u/users/{userId}/published/stickers";
            case 4:
                return "/r/s/stickers/{stickerId}/relateds";
            case 5:
                return "/r/u/users/{userId}/downloaded/stickers";
            case 6:
                return "/r/u/users/{userId}/stickers";
            default:
                return "/r/g/groups/{groupsId}/stickers";
        }
    }

    /**
     * Uploads a sticker image as a multipart form with the file, the sticker id and contentLang,
     * and passes the caller's timeout. Exceptions while building or sending the request are
     * swallowed, and in that case the callback is never called.
     */
    public static void uploadStickerFile(File file, final String stickerId, long fetchTimeoutMs, @Nullable final ResultCallback<Result> callback) {
        RequestBody requestBody = null;
        try {

            Map<String, Object> params = new LinkedHashMap<>();
            params.put("client_ver", ServiceLocator.get(StickerConfig.class).getCreateTime());
            requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("photoFile", file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file))
                    .addFormDataPart("id", stickerId)
                    .addFormDataPart("contentLang", String.valueOf(ServiceLocator.get(StickerConfig.class).getSize()))
                    .build();
            HttpApiHelper.postWithBody("/r/s/stickers/create/fromFile", params, requestBody, null, false, 0, fetchTimeoutMs, new ResultCallback<Result>() {

                @Override
                public void onSuccess(Result result) {

                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(Result result) {
                    if (callback != null) {
                        callback.onFailure(result);
                    }
                }
            });
        } catch (Throwable ignore) {

        }

    }

    // cursor and page of the last response, or a fresh start on the first page
    private static Pair<String, Integer> getPagingState(String tabId, boolean requestServer) {
        // With no stored cursor, or on a forced reload, paging restarts at ("", 1). Otherwise the
        // stored cursor comes back with the stored page, which can be null. See pageStates.
        return responseCache.get(tabId) == null || requestServer ? new Pair<>("", 1)
                : new Pair<>(responseCache.get(tabId), pageStates.get(tabId));
    }

    /**
     * Query for related-list pages. limit 18 matches the full-page check in the callbacks, and
     * "after" is sent only when a cursor exists. wa_count is sent only for tab type 4, the
     * related-stickers path.
     */
    private static Map<String, Object> buildIdQueryParams(int tabId, Pair<String, Integer> responseMarker, boolean anim, int taskSize) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("limit", 18);
        params.put("anim", anim ? 1 : 0);
        if (!StringUtils.isEmpty(responseMarker.first)) {
            params.put("after", responseMarker.first);
        }
        // A null page, possible after a failure or disabled-mode answer, omits the parameter.
        if (responseMarker.second != null) {
            params.put("page", responseMarker.second);
        }
        if (tabId == 4) {
            params.put("wa_count", taskSize);
        }
        params.put("client_ver", ServiceLocator.get(StickerConfig.class).getCreateTime());
        params.put("day", ServiceLocator.get(StickerConfig.class).getVersion());
        return params;
    }

    /**
     * Query for tab and search pages. "order" is sent only together with a tag, so sortType is
     * ignored without one. "keyword" is sent when queryKey is set, and "include" when the tag list
     * is non-empty.
     */
    private static Map<String, Object> buildListParams(String queryTag, String queryKey, Pair<String, Integer> pagingState, int sortType, boolean anim, List<String> queryTags) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("limit", 18);
        params.put("anim", anim ? 1 : 0);
        if (!StringUtils.isEmpty(pagingState.first)) {
            params.put("after", pagingState.first);
        }
        if (pagingState.second != null) {
            params.put("page", pagingState.second);
        }
        if (!StringUtils.isEmpty(queryTag)) {
            params.put("tag", queryTag);
            params.put("order", sortType);
        }
        if (!StringUtils.isEmpty(queryKey)) {
            params.put("keyword", queryKey);
        }
        if (!CollectionUtils.isEmpty(queryTags)) {
            params.put("include", queryTags);
        }
        params.put("client_ver", ServiceLocator.get(StickerConfig.class).getCreateTime());
        params.put("day", ServiceLocator.get(StickerConfig.class).getVersion());
        return params;
    }

    /**
     * Operation kinds that sendOperation reports. The label is the value sent as "operation", and
     * OTHER is never sent.
     */
    public enum OperationType {
        DOWNLOAD("download"),
        LIKE("like"),
        REPORT("report"),
        SHARE("share"),
        UPVOTE("upvote"),
        DOWNVOTE("downvote"),
        LIKEVOTE("likevote"),
        THUMBUP("thumbup"),
        FAVOR("favor"),
        BOOKMARK("bookmark"),
        OTHER("other"),
        REPORT_COPYRIGHT("reportCopyright"),
        DAMAGE("damage");

        private final String label;

        OperationType(String label) {
            this.label = label;
        }

        /**
         * Maps a label back to its constant. null and unknown strings give OTHER, because
         * TextUtils.equals accepts null on either side.
         */
        public static OperationType fromString(String operation) {
            if (TextUtils.equals(operation, "download")) {
                return DOWNLOAD;
            }
            if (TextUtils.equals(operation, "like")) {
                return LIKE;
            }
            if (TextUtils.equals(operation, "report")) {
                return REPORT;
            }
            if (TextUtils.equals(operation, "reportCopyright")) {
                return REPORT_COPYRIGHT;
            }
            if (TextUtils.equals(operation, "share")) {
                return SHARE;
            }
            if (TextUtils.equals(operation, "upvote")) {
                return UPVOTE;
            }
            if (TextUtils.equals(operation, "downvote")) {
                return DOWNVOTE;
            }
            if (TextUtils.equals(operation, "likevote")) {
                return LIKEVOTE;
            }
            if (TextUtils.equals(operation, "thumbup")) {
                return THUMBUP;
            }
            if (TextUtils.equals(operation, "favor")) {
                return FAVOR;
            }
            if (TextUtils.equals(operation, "bookmark")) {
                return BOOKMARK;
            }
            if (TextUtils.equals(operation, "damage")) {
                return DAMAGE;
            }
            return OTHER;
        }

        public String getLabel() {
            return label;
        }
    }

}
