/*
 * Sends search-related requests and keeps a local keyword history. Each keyword the user searches
 * moves to the front of a history list stored under "SearchHistory" in KeyValueStore. The list
 * holds at most ten entries. The keyword is also posted as a search log, keyed by the MD5 of the
 * trimmed, lower-cased keyword. The two record methods post a chosen sticker under that same hash.
 * Suggestions come from the server as tag models and are turned into SearchSuggest items,
 * optionally led by a history entry, while pack and sticker search hand off to the shared online
 * loaders with fixed search paths.
 */
package app.api;

import app.sticker.CollectionUtils;
import text.StringUtils;

import androidx.annotation.Nullable;

import com.calrolin.common.data.JsonModelParser;
import com.calrolin.common.utils.DpUtils;
import com.bratelio.sticker.http.HttpApiHelper;
import com.bratelio.sticker.http.Result;
import com.bratelio.sticker.http.ResultCallback;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.pojo.OnlineTag;
import com.bratelio.sticker.pojo.SearchSuggest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import callback.LoadCallback;
import app.config2.StickerConfig;
import logging.Logger;
import app.service.ServiceLocator;
import storage.KeyValueStore;

public class SearchApi {
    /**
     * Turns the server's tag JSON into suggestions in server order. Each suggestion gets flag 0
     * and the tag name as its key, and gets an image URL only when the tag has a non-empty one.
     * With showHistory, a history suggestion goes in at index 0, flagged 3 when no tags were
     * parsed and 2 otherwise. For example, two tags give [history(2), tag, tag].
     */
    private static List<SearchSuggest> buildResults(String json, boolean showHistory) {
        Logger.info("Api.Search", "buildResults:OnlineTag " + json);
        List<OnlineTag> models = new LinkedList<>(JsonModelParser.createModels(json, OnlineTag.class));
        List<SearchSuggest> suggests = new ArrayList<>();

        for (OnlineTag suggest : models) {
            SearchSuggest searchSuggest = new SearchSuggest();
            searchSuggest.setFlag(0);
            searchSuggest.setKey(suggest.getName());
            suggests.add(searchSuggest);
            if (!StringUtils.isEmpty(suggest.getImageUrl())) {
                searchSuggest.setImageUrl(suggest.getImageUrl());
            }
        }

        if (showHistory) {
            // The emptiness check runs before the history entry is inserted, so it counts only the
            // tag suggestions.
            int flag = CollectionUtils.isEmpty(suggests) ? 3 : 2;
            suggests.add(0, makeHistorySuggest(flag));
        }

        return suggests;
    }

    public static List<String> getSearchHistory() {
        String[] array = KeyValueStore.instance().getStringArray("SearchHistory");
        // Wraps the stored array in a new ArrayList, so callers get a list they can grow or
        // shrink.
        return new ArrayList<>(Arrays.asList(array));
    }

    /**
     * Reads the history as it is at call time and attaches it to the suggestion's extras under
     * "history". The caller picks the flag: 1 for the immediate history callback, 2 or 3 once the
     * server has answered or failed.
     */
    private static SearchSuggest makeHistorySuggest(int flag) {
        List<String> history = SearchApi.getSearchHistory();
        SearchSuggest suggest = new SearchSuggest();
        suggest.setFlag(flag);
        suggest.getExtras().putExtra("history", history);
        return suggest;
    }

    /**
     * 记录用户搜索的关键词
     */
    public static void recordSearchKeyword(String keywords1) {
        // The history update has its own try block, so a storage failure is swallowed and the
        // server log below is still sent.
        try {
            List<String> history = new ArrayList<>(Arrays.asList(KeyValueStore.instance().getStringArray("SearchHistory")));
            // Removing before inserting at the front moves a repeated keyword instead of
            // duplicating it. For example, [a, b, c] with keyword b becomes [b, a, c].
            history.remove(keywords1);
            history.add(0, keywords1);
            // Keeps the ten most recent entries. An eleventh entry, the oldest, is dropped by
            // taking the first ten.
            if (CollectionUtils.size(history) > 10) {
                history = history.subList(0, 10);
            }
            KeyValueStore.instance().putArray("SearchHistory", history.toArray());
        } catch (Throwable e) {
            // ignored
        }

        // The history above stores the argument as passed, and only the server log uses the
        // trimmed form. A blank keyword returns here, after the history has already been updated.
        String keywords = StringUtils.trim(keywords1);
        if (StringUtils.isEmpty(keywords)) {
            return;
        }

        // Lower-casing before hashing gives "Cat" and "cat" the same id. That id is used both in
        // the body and as the {id} path segment.
        String id = DpUtils.md5(keywords.toLowerCase());
        Logger.info("Api.Search", "recordSearchKeywords: keywords=" + keywords + "; id=" + id);

        Map<String, Object> data = new HashMap<>();
        data.put("id", id);
        data.put("flag", 3);
        data.put("group", 97);
        data.put("name", keywords);

        Map<String, String> pathParams = new HashMap<>();
        pathParams.put("id", id);

        Map<String, Object> queryParams = new LinkedHashMap<>();
        queryParams.put("client_ver", ServiceLocator.get(StickerConfig.class).getCreateTime());

        // The outcome is only logged, and the caller gets no result back.
        HttpApiHelper.postAsync("/r/t/tag/{id}/searchLog", queryParams, data, pathParams, false, 0, new ResultCallback<Result>() {
            @Override
            public void onFailure(Result result) {
                Logger.info("Api.Search", "fail:" + result.getMsg());
            }

            @Override
            public void onSuccess(Result result) {
                Logger.info("Api.Search", "success");
            }
        });
    }

    /**
     * 记录用户在{@param keywords}中选中的Sticker，并上传服务器
     */
    public static void recordTopResult(String stickerId, String keywords) {
        // Posts an empty body to the tag's topResult path for the given sticker. The tag id is
        // derived exactly as in recordSearchKeyword, so both calls reach the same tag. A missing
        // sticker id or blank keywords return before any request, and any exception is swallowed.
        try {
            String trim = StringUtils.trim(keywords);
            if (StringUtils.isEmpty(stickerId) || StringUtils.isEmpty(trim)) {
                return;
            }

            String tagId = DpUtils.md5(trim.toLowerCase());
            Logger.info("Api.Search", "recordTopResult: tagId" + tagId + "; stickerId" + stickerId);

            Map<String, Object> queryParams = new LinkedHashMap<>();
            queryParams.put("client_ver", ServiceLocator.get(StickerConfig.class).getCreateTime());

            Map<String, String> pathParams = new HashMap<>();
            pathParams.put("tagId", tagId);
            pathParams.put("stickerId", stickerId);
            HttpApiHelper.postAsync("/r/t/tag/{tagId}/topResult/{stickerId}", queryParams, new HashMap<>(), pathParams, false, 0, new ResultCallback<Result>() {
                @Override
                public void onFailure(Result result) {
                    Logger.info("Api.Search", "recordTopResult: fail:" + result.getCode());
                }

                @Override
                public void onSuccess(Result result) {
                    Logger.info("Api.Search", "recordTopResult: success");
                }
            });
        } catch (Throwable e) {
            // ignored
        }
    }

    /**
     * 记录用户在{@param keywords}关键词下选中的Sticker，并上传服务器
     */
    public static void recordTopSearch(String stickerId, String keywords) {
        // Sends the same tag id and sticker id as recordTopResult, but to a path rooted at the
        // sticker instead of the tag. It has the same early return on blank input and swallows
        // every exception.
        try {
            String trim = StringUtils.trim(keywords);
            if (StringUtils.isEmpty(stickerId) || StringUtils.isEmpty(trim)) {
                return;
            }

            String tagId = DpUtils.md5(trim.toLowerCase());
            Logger.info("Api.Search", "recordTopSearch: tagId" + tagId + "; stickerId" + stickerId);

            Map<String, Object> queryParams = new LinkedHashMap<>();
            queryParams.put("client_ver", ServiceLocator.get(StickerConfig.class).getCreateTime());

            Map<String, String> pathParams = new HashMap<>();
            pathParams.put("tagId", tagId);
            pathParams.put("stickerId", stickerId);
            HttpApiHelper.postAsync("/r/s/stickers/{stickerId}/topSearch/{tagId}", queryParams, new HashMap<>(), pathParams, false, 0, new ResultCallback<Result>() {
                @Override
                public void onFailure(Result result) {
                    Logger.info("Api.Search", "recordTopSearch: fail:" + result.getCode());
                }

                @Override
                public void onSuccess(Result result) {
                    Logger.info("Api.Search", "recordTopSearch: success");
                }
            });
        } catch (Throwable e) {
            // ignored
        }
    }

    /**
     * 获取或者搜索搜索建议
     */
    public static void loadSearchSuggest(final boolean showHistory, @Nullable final LoadCallback<SearchSuggest> callback) {
        // With showHistory, the callback first gets a single history suggestion (flag 1)
        // synchronously, with both boolean arguments true. Later it gets the server result with
        // the second argument false, and that result already includes a fresh history entry from
        // buildResults.
        if (showHistory && callback != null) {
            callback.onLoaded(true, true, Collections.singletonList(makeHistorySuggest(1)));
        }

        try {
            Map<String, Object> queryParams = new LinkedHashMap<>();
            // Only the first page of suggestions is ever requested.
            queryParams.put("page", 0);

            queryParams.put("client_ver", ServiceLocator.get(StickerConfig.class).getCreateTime());

            HttpApiHelper.getAsync("/r/t/tags/searchSuggest", queryParams, null, true, 0, new ResultCallback<Result>() {
                @Override
                public void onSuccess(Result result) {
                    List<SearchSuggest> results = buildResults(result.getContent(), showHistory);
                    if (callback != null) {
                        callback.onLoaded(true, false, results);
                    }
                }

                @Override
                public void onFailure(Result result) {
                    Logger.debug("Api.Search", "suggest 0: " + result.getMsg());
                    if (callback != null) {
                        // On failure, callers that asked for history still get a history-only list
                        // flagged 3; other callers get an empty list with the message.
                        callback.onError(showHistory ? Collections.singletonList(SearchApi.makeHistorySuggest(3)) : Collections.emptyList(), result.getMsg());
                    }
                }
            });
        } catch (Throwable e) {
            if (callback != null) {
                // Mirrors onFailure, so exceptions thrown while building or sending the request
                // reach the caller the same way as a server failure.
                callback.onError(showHistory ? Collections.singletonList(makeHistorySuggest(3)) : Collections.emptyList(), e.getMessage());
            }
        }
    }

    /**
     * 清空搜索的历史记录
     */
    public static void clearSearchHistory() {
        // Removes the key that getSearchHistory and recordSearchKeyword both use, which drops
        // every entry at once.
        KeyValueStore.instance().remove("SearchHistory");
    }

    /**
     * 搜索表情包
     */
    public static void searchStickerPacks(String requestTag, String cursor, boolean force, boolean remote, String keywords, boolean forceLocal, LoadCallback<OnlineStickerPack> callback) {
        String url = "/r/p/packs/list/search";
        // Paging and caching are handled entirely by the shared pack loader; this method only
        // supplies the search path and the keywords.
        OnlinePackApi.loadOnlinePacks(requestTag, cursor, force, remote, url, keywords, null, 0, forceLocal, callback);
    }

    /**
     * 搜索单个表情
     */
    public static void searchStickers(String requestTag, boolean force, String keywords, boolean forceLocal, LoadCallback<OnlineSticker> callback) {
        String url = "/r/s/stickers/list/search";
        String requestFingerPrint = "";
        // Delegates to the shared sticker list loader with the sticker search path; apart from
        // force, forceLocal and the keywords, the loader arguments are fixed.
        OnlineStickerApi.loadOnlineStickerListNoTags(requestTag, null, url, false, requestFingerPrint, keywords, 1, forceLocal, force, false, callback);
    }
}
