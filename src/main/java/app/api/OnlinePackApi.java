/*
 * Loads paged lists of online sticker packs, sends pack operations, and creates, uploads and
 * updates packs through HttpApiHelper, with local fallbacks read from cached responses and bundled
 * JSON assets. A list load keyed by a portal string passes through buildListParams, an HTTP GET,
 * parsePacks and removeIpPacks, then stores the next cursor and page number for that key. The
 * three static collections are shared by every caller and keep that per-key paging state. They
 * also block a second load for the same key until the first one finishes. fetchPackInfo and
 * changeAllowSearch block the calling thread on a count-down gate until their async callback runs
 * or the wait times out, so they should not be called on a thread the callback needs.
 */
package app.api;

import app.helpers.PresetAssetsHelper;
import db.AppContext;
import db.PackState;
import callback.LoadCallback;
import app.config2.StickerConfig;
import logging.Logger;
import app.service.ServiceLocator;
import storage.KeyValueStore;
import app.sticker3.UgcPackHelper;
import upload.UploadCallback;
import app.sticker.CollectionUtils;
import text.StringUtils;
import app.sticker.ThreadUtils;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;
import com.calrolin.common.data.JsonModelParser;
import com.calrolin.usercenter.User;
import com.calrolin.usercenter.UserCenter;
import com.bratelio.sticker.http.HttpApiHelper;
import com.bratelio.sticker.http.Result;
import com.bratelio.sticker.http.ResultCallback;
import com.bratelio.sticker.pack.PackRepository;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.pojo.StickerPack;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlinePackApi {
    /**
     * Next-page cursor per portal key: the last pack's identifier, a "score,dCount" pair for
     * keyword searches, or "end" once no further page should be requested.
     */
    private static final Map<String, String> pageCursors =
            Collections.synchronizedMap(new HashMap<>());
    /**
     * Page number to send on the next non-refresh request for a key; it is stored together with
     * the cursor after each successful page.
     */
    private static final Map<String, Integer> pageNumbers =
            Collections.synchronizedMap(new HashMap<>());
    /**
     * Keys with a load in flight; add() rejecting a duplicate key stops a second concurrent load,
     * and each completion path removes the key exactly once through its remove() guard.
     */
    private static final Set<String> loadingPortals =
            Collections.synchronizedSet(new HashSet<>());

    /**
     * Operation names sent as the "operation" body field by operateOnlinePack; OTHER is never
     * sent.
     */
    public enum PackOperation {
        DOWNLOAD("download"),
        LIKE("like"),
        REPORT("report"),
        SHARE("share"),
        ACTIVE("active"),
        DAMAGE("damage"),
        STAR("star"),
        OTHER("other"),
        REPORT_COPYRIGHT("reportCopyright"),
        VIEW("view");

        private final String value;

        PackOperation(String value) {
            this.value = value;
        }

        /**
         * Maps an integer code to an operation; code 6 and any unlisted code fall through to
         * OTHER, so the caller's operateOnlinePack call sends nothing for them.
         */
        public static PackOperation fromCode(int code) {
            switch (code) {
                case 1:
                    return DOWNLOAD;
                case 2:
                    return LIKE;
                case 3:
                    return REPORT;
                case 4:
                    return SHARE;
                case 5:
                    return ACTIVE;
                case 7:
                    return DAMAGE;
                case 8:
                    return STAR;
                case 9:
                    return OTHER;
                case 10:
                    return REPORT_COPYRIGHT;
                case 11:
                    return VIEW;
                default:
                    return OTHER;
            }
        }

        public String getValue() {
            return value;
        }
    }

    @Deprecated
    public static void loadTabPacks(String key, String fromType, boolean refresh, boolean allowPreset, int tab, String keyword, String channelId, long groupId, boolean loadAnim, LoadCallback<OnlineStickerPack> callback) {
        loadOnlinePacks(key, fromType, refresh, allowPreset, pathForTab(tab), keyword, channelId, groupId, loadAnim, callback);
    }

    @Deprecated
    public static void loadTabPacksNoCount(String key, String fromType, boolean refresh, boolean allowPreset, int tab, String keyword, String channelId, boolean loadAnim, LoadCallback<OnlineStickerPack> callback) {
        loadOnlinePacks(key, fromType, refresh, allowPreset, pathForTab(tab), keyword, channelId, 0L, loadAnim, callback);
    }

    @Deprecated
    public static void loadTabPacksBasic(String key, String fromType, boolean refresh, boolean allowPreset, int tab, boolean loadAnim, LoadCallback<OnlineStickerPack> callback) {
        loadOnlinePacks(key, fromType, refresh, allowPreset, pathForTab(tab), null, null, 0L, loadAnim, callback);
    }

    /**
     * Starts one page load for a portal key and reports the result through callback. The cursor it
     * gets from getPageCursor picks the page, and it may return without any network call when the
     * key is busy, the list has ended or defaults are delivered instead.
     */
    public static void loadOnlinePacks(String key, final String from, final boolean refresh, boolean allowPreset, String path, String keyword, String channelId, long groupId, boolean loadAnim, final LoadCallback<OnlineStickerPack> callback) {
        Logger.debug("Api.Http.Pack", "portal = " + key + " url = " + path);
        // A key already loading makes this call return silently, and its callback is never
        // invoked.
        if (!loadingPortals.add(key)) {
            return;
        }
        Pair<String, Integer> pageInfo = getPageCursor(key, refresh);
        // A stored "end" cursor yields an empty, no-more result right away on non-refresh loads; a
        // refresh resets paging in getPageCursor, so it never reaches this branch.
        if (!refresh && StringUtils.isEqual(pageInfo.first, "end")) {
            if (callback != null) {
                callback.onResult(refresh, false, Collections.emptyList());
            }
            loadingPortals.remove(key);
            return;
        }
        // A non-empty channelId turns on the wa_count filter, which carries groupId.
        Map<String, Object> params = buildListParams(!TextUtils.isEmpty(channelId), pageInfo, keyword, loadAnim, groupId);
        Logger.debug("Api.Http.Pack", "loadOnlinePackList: " + path + "; param=" + params);
        try {
            // When deferred, the key stays in loadingPortals until deliverDefaultPacks removes it
            // 200 ms later.
            if (deferLoadIfNeeded(key, refresh, callback)) {
                return;
            }
            // On a refresh without presets, cached or default packs are pushed as a preview first,
            // so the list is filled while the network request runs.
            if (refresh && !allowPreset) {
                schedulePreviewPacks(path, params, false, callback);
            }
            // Both path variables take channelId, so either {userId} or {packId} in the templates
            // from pathForTab is filled from the same value.
            HashMap<String, String> pathVars = new HashMap<>();
            pathVars.put("userId", channelId);
            pathVars.put("packId", channelId);
            // The fourth argument is false only for "onPull" loads; every other source passes
            // true.
            HttpApiHelper.getAsync(path, params, pathVars, !StringUtils.isEqual("onPull", from), 0L, new ResultCallback<Result>() {
                @Override
                public void onSuccess(Result result) {
                    // A false remove means another path already finished this key, so a late
                    // response is dropped.
                    if (!loadingPortals.remove(key)) {
                        return;
                    }
                    try {
                        List<OnlineStickerPack> packs = parsePacks(result.getContent());
                        // The threshold matches the limit of 12 sent in buildListParams. It is
                        // checked before removeIpPacks, so a full page of 12 with 3 IP packs
                        // reaches the callback as 9 packs with hasMore still true.
                        boolean hasMore = CollectionUtils.size(packs) >= 12;
                        String cursor = "end";
                        if (hasMore) {
                            OnlineStickerPack last = packs.get(CollectionUtils.size(packs) - 1);
                            // With keyword "cat" and a last pack of score 8.5 and dCount 120, the
                            // cursor becomes "8.5,120"; without a keyword it is the last pack's
                            // identifier.
                            cursor = !TextUtils.isEmpty(keyword) ? last.getScore() + "," + last.getdCount() : last.getIdentifier();
                        }
                        if (callback != null) {
                            callback.onResult(refresh, hasMore, removeIpPacks(packs));
                        }
                        // The cursor and page are stored after the callback runs, so a load
                        // started from inside the callback still sees the old cursor.
                        pageCursors.put(key, cursor);
                        // The first page goes out with page 1 and stores 2; each later success
                        // adds one to the number that was sent.
                        int page = (Integer) pageInfo.second + 1;
                        pageNumbers.put(key, page);
                    } catch (Throwable err) {
                        Logger.error("Api.Http.Pack", "loadOnlinePackList 0: ", err);
                        if (callback != null) {
                            callback.onError(Collections.emptyList(), err.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Result result) {
                    if (!loadingPortals.remove(key)) {
                        return;
                    }
                    // A failed refresh marks the key as ended and answers with the cached response
                    // for the same path and params. queryPacks is called with refresh false, so
                    // the bundled defaults are used when no cache exists.
                    if (refresh) {
                        pageCursors.put(key, "end");
                        if (callback != null) {
                            callback.onResult(true, false, queryPacks(path, params, false));
                        }
                    } else {
                        Logger.warn("Api.Http.Pack", "loadOnlinePackList 1: " + result.getMsg());
                        if (callback != null) {
                            callback.onError(Collections.emptyList(), result.getMsg());
                        }
                    }
                }
            });
        } catch (Throwable err) {
            Logger.error("Api.Http.Pack", "loadOnlinePackList: ", err);
            loadingPortals.remove(key);
            if (callback != null) {
                callback.onError(Collections.emptyList(), err.getMessage());
            }
        }
    }

    /**
     * Sends an operation with no tags, content or score.
     */
    public static void operatePack(String packId, PackOperation operate) {
        operatePackWithTags(packId, operate, null, null, 0);
    }

    /**
     * The string is sent as the "channel" body field, not as "content".
     */
    public static void operatePackWithChannel(String packId, PackOperation operate, String params) {
        operateOnlinePack(packId, operate, null, null, 0, params);
    }

    public static void operatePackWithTags(String packId, PackOperation operate, List<String> tags, String channel, int score) {
        operateOnlinePack(packId, operate, tags, channel, score, null);
    }

    /**
     * Reads the bundled preset pack asset into a buffer sized by available(); any error, including
     * a parse error, returns null.
     */
    public static OnlineStickerPack loadPresetPack() {
        try {
            InputStream input = AppContext.getContext().getAssets().open("preset_pack.json");
            byte[] buffer = new byte[input.available()];
            input.read(buffer);
            return parsePack(new String(buffer));
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Sends one operation to the server without waiting for it. Empty pack ids and OTHER are
     * ignored, and ACTIVE or DAMAGE are sent only after passing two local checks.
     */
    public static void operateOnlinePack(String packId, PackOperation operate, List<String> tags, String channel, int score, String channelTag) {
        if (!StringUtils.isEmpty(packId) && operate != OnlinePackApi.PackOperation.OTHER) {
            if (operate == OnlinePackApi.PackOperation.ACTIVE || operate == OnlinePackApi.PackOperation.DAMAGE) {
                // A Boolean true stored in the app context under "pack_<id>_valid" suppresses
                // ACTIVE and DAMAGE reports for that pack.
                Object cached = AppContext.getValue("pack_" + packId + "_valid");
                if (cached instanceof Boolean && (Boolean) cached) {
                    return;
                }
                PackState state = UgcPackHelper.getPackState(packId);
                // The report is also skipped when all three PackState flags are false; any single
                // true flag lets it through.
                if (!(Boolean) state.first && !(Boolean) state.second && !(Boolean) state.third) {
                    return;
                }
            }

            Map<String, Object> bodyParams = new ArrayMap<>();
            bodyParams.put("operation", operate.value);
            bodyParams.put("resourceId", packId);
            // The current user is read without a null check, so a user must be present.
            bodyParams.put("userId", UserCenter.getInstance().getCurrentUser().getId());
            bodyParams.put("name", UserCenter.getInstance().getCurrentUser().getName());
            if (!StringUtils.isEmpty(UserCenter.getInstance().getPhotoUrl())) {
                bodyParams.put("photoUrl", UserCenter.getInstance().getPhotoUrl());
            }
            // The channel argument goes into the "content" field; channelTag is what fills
            // "channel".
            if (!StringUtils.isEmpty(channel)) {
                bodyParams.put("content", channel);
            }
            if (!CollectionUtils.isEmpty(tags)) {
                JSONArray arr = new JSONArray();
                for (String tag : tags) {
                    arr.put(tag);
                }
                bodyParams.put("tags", arr);
            }
            // Score is attached only to STAR; other operations ignore the score argument.
            if (operate == OnlinePackApi.PackOperation.STAR) {
                bodyParams.put("score", score);
            }
            if (!StringUtils.isEmpty(channelTag)) {
                bodyParams.put("channel", channelTag);
            }
            Logger.debug("Api.Http.Pack", "operateOnlinePack: id=" + packId + " operate=" + operate.value + " bodyParams=" + bodyParams);
            Map<String, Object> query = new LinkedHashMap<>();
            query.put("client_ver", ServiceLocator.get(StickerConfig.class).getClientVersion());
            // Both callbacks only log, so callers get no feedback on whether the operation reached
            // the server.
            HttpApiHelper.postAsync("/r/p/packs/{resourceId}/operation", query, bodyParams, Collections.singletonMap("resourceId", packId), false, 0, new ResultCallback<Result>() {
                @Override
                public void onFailure(Result failed) {
                    Logger.debug("Api.Http.Pack", "fail operateOnlinePack msg=" + failed.getMsg() + " id=" + packId + " operate=" + operate.value + " bodyParams=" + bodyParams);
                }

                @Override
                public void onSuccess(Result success) {
                    Logger.debug("Api.Http.Pack", "success operateOnlinePack: id=" + packId + " operate=" + operate.value + " bodyParams=" + bodyParams);
                }
            });
        }
    }

    /**
     * Renames the local copy of a pack first, then sends the name, SNS info and tags to the
     * server. An empty name or a pack without an identifier does nothing.
     */
    public static void supplyPackInfo(OnlineStickerPack onlinePack, String name, List<String> tags, User.SNSInfo snsInfo) {
        if (onlinePack != null && !TextUtils.isEmpty(onlinePack.getIdentifier())) {
            if (StringUtils.isEmpty(name)) {
                return;
            }
            StickerPack pack = PackRepository.getPack(AppContext.getContext(), onlinePack.getIdentifier());
            // The local rename does not depend on the server update succeeding.
            if (pack != null) {
                pack.setName(name);
                PackRepository.updatePack(AppContext.getContext(), pack);
            }
            Map<String, Object> params = new HashMap<>();
            params.put("name", name);
            User.addSnsInfoToMap(params, snsInfo);
            List<String> effectiveTags = new ArrayList<>();
            // The tags are copied into a fresh list, and a "tags" field is added only when that
            // list is not empty.
            CollectionUtils.addAll(tags, effectiveTags);
            if (!effectiveTags.isEmpty()) {
                JSONArray arr = new JSONArray();
                for (String tag : effectiveTags) {
                    arr.put(tag);
                }
                params.put("tags", arr);
            }
            Logger.debug("Api.Http.Pack", "supplyPackInfo: params=" + params);
            updatePackInfo(onlinePack.getIdentifier(), params, new ResultCallback<Result>() {
                @Override
                public void onFailure(Result failed) {
                    Logger.debug("Api.Http.Pack", "fail supplyPackInfo: msg=" + failed.getMsg());
                }

                @Override
                public void onSuccess(Result success) {
                    Logger.debug("Api.Http.Pack", "success supplyPackInfo: params=" + params);
                }
            });
        }
    }

    /**
     * Sends a PUT with the given fields and the client version as a query parameter. Both outcomes
     * are forwarded without a null check, so callback must be non-null.
     */
    public static void updatePackInfo(String packId, Map<String, Object> params, ResultCallback callback) {
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("client_ver", ServiceLocator.get(StickerConfig.class).getClientVersion());

        HttpApiHelper.putAsync("/r/p/packs/{packId}", query, params, Collections.singletonMap("packId", packId), false, 0,
                new ResultCallback<Result>() {
                    @Override
                    public void onFailure(Result result) {
                        callback.onFailure(result);
                    }

                    @Override
                    public void onSuccess(Result result) {
                        callback.onSuccess(result);
                    }
                });
    }

    /**
     * Publishes an already packed sticker pack by posting its metadata together with the download
     * URL and fingerprint of its archive. The callback receives either a failure message or the
     * single parsed pack.
     */
    public static void uploadPack(String downloadUrl, StickerPack pack, boolean isPrivate, String fingerPrint, UploadCallback<OnlineStickerPack> uploadPackCallback) {
        if (pack == null) {
            if (uploadPackCallback != null) {
                uploadPackCallback.onFailed("pack null");
            }
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("identifier", pack.getIdentifier());
        params.put("name", pack.getName());
        params.put("privacyPolicyWebsite", pack.getPrivacyPolicyWebsite());
        params.put("licenseAgreementWebsite", pack.getLicenseAgreementWebsite());
        params.put("totalSize", pack.getTotalSize());
        // The tray image path comes from a configured format string filled in the order user id,
        // pack identifier, tray file name.
        params.put("trayImageFile", String.format(ServiceLocator.get(StickerConfig.class).getTrayImageUrlFormat(), UserCenter.getInstance().getCurrentUser().getId(), pack.getIdentifier(), pack.getTrayImageFile()));
        try {
            JSONObject previewJson = new JSONObject();
            previewJson.put("authorId", UserCenter.getInstance().getUserId());
            previewJson.put("authorAvartar", UserCenter.getInstance().getPhotoUrl());
            previewJson.put("author", UserCenter.getInstance().getCurrentUser().getName());
            params.put("preview", previewJson);
        } catch (Exception ignored) {
        }
        params.put("groupId", UserCenter.getInstance().getRemoteUserGroupId());
        params.put("downloadUrl", downloadUrl);
        params.put("contentLang", ServiceLocator.get(StickerConfig.class).getContentLang());
        params.put("zipMd5", fingerPrint);
        params.put("clientVer", ServiceLocator.get(StickerConfig.class).getClientVersion());
        params.put("bucket", ServiceLocator.get(StickerConfig.class).getName());
        // A private pack is sent as allowSearch 0, a public one as 1.
        params.put("allowSearch", !isPrivate ? 1 : 0);
        // Identifiers that start with "wa_" are filed under the "wa" portal, and all others under
        // "ugc".
        params.put("portal", StringUtils.startsWith(pack.getIdentifier(), "wa_") ? "wa" : "ugc");
        params.put("anim", pack.isAnimatedStickerPack() ? 1 : 0);
        // A template id stored for this pack identifier is attached when present, which links the
        // upload to the pack it was recreated from.
        String templateId = KeyValueStore.getInstance().getString("pack_recreate_id_" + pack.getIdentifier());
        if (!StringUtils.isEmpty(templateId)) {
            params.put("templateId", templateId);
        }
        Logger.debug("Api.Http.Pack", "uploadPack: bodyParams=" + params);
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("client_ver", ServiceLocator.get(StickerConfig.class).getClientVersion());
        HttpApiHelper.postAsync("/r/p/packs", query, params, null, false, 0, new ResultCallback<Result>() {
            @Override
            public void onFailure(Result result) {
                if (uploadPackCallback != null) {
                    uploadPackCallback.onFailed(result.getMsg());
                }
            }

            @Override
            public void onSuccess(Result result) {
                Logger.debug("Api.Http.Pack", "uploadPack added with ID: " + pack.getIdentifier());
                OnlineStickerPack onlinePack = parsePack(result.getContent());
                // When the response does not parse into a pack, neither the success nor the
                // failure callback is called.
                if (onlinePack == null) {
                    return;
                }
                // Private uploads are recorded locally by the identifier the server returned.
                if (isPrivate) {
                    UgcPackHelper.markPrivateUploadPack(onlinePack.getIdentifier());
                }
                if (uploadPackCallback != null) {
                    uploadPackCallback.onResult(false, false, Collections.singletonList(onlinePack));
                }
            }
        });
    }

    /**
     * Builds the list query in a fixed insertion order, so the same inputs always give the same
     * parameter map for the request and for the cache lookup in queryPacks.
     */
    private static Map<String, Object> buildListParams(boolean isWaFilter, Pair<String, Integer> pageInfo, String keyword, boolean loadAnim, long groupId) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("limit", 12);
        params.put("anim", loadAnim ? 1 : 0);
        // On the first page the cursor is "", so "after" is left out and only page=1 is sent.
        if (!StringUtils.isEmpty(pageInfo.first)) {
            params.put("after", pageInfo.first);
        }
        if (pageInfo.second != null) {
            params.put("page", pageInfo.second);
        }
        if (isWaFilter) {
            params.put("wa_count", groupId);
        }
        if (!StringUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        params.put("client_ver", ServiceLocator.get(StickerConfig.class).getClientVersion());
        // The "day" parameter carries the config version, not a calendar date.
        params.put("day", ServiceLocator.get(StickerConfig.class).getVersion());
        return params;
    }

    /**
     * Defaults to fetching through the CDN path.
     */
    public static OnlineStickerPack fetchPackInfo(String packId, long timeoutMs) {
        return fetchPackInfo(packId, true, timeoutMs);
    }

    /**
     * Fetches one pack and blocks for up to timeoutMs. It returns null for failure, timeout, a
     * parse miss or an invalid id.
     */
    public static OnlineStickerPack fetchPackInfo(String packId, boolean useCdn, long timeoutMs) {
        // Ids containing "/" are rejected because the id is substituted into the {packId} path
        // segment.
        if (StringUtils.isEmpty(packId) || StringUtils.contains(packId, "/")) {
            return null;
        }

        ThreadUtils.CountDownGate countDownGate = ThreadUtils.newCountDownGate(1);
        ThreadUtils.Holder<OnlineStickerPack> resultHolder = new ThreadUtils.Holder<>();
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("client_ver", ServiceLocator.get(StickerConfig.class).getClientVersion());
        HttpApiHelper.getAsync("/r/p/packs/{packId}", query,
                Collections.singletonMap("packId", packId), useCdn, 0,
                new ResultCallback<Result>() {
                    @Override
                    public void onSuccess(Result success) {
                        resultHolder.setValue(parsePack(success.getContent()));
                        countDownGate.countDown();
                    }

                    @Override
                    public void onFailure(Result failure) {
                        Logger.warn("Api.Http.Pack", "loadOnlinePackInfo: " + failure.getMsg());
                        countDownGate.countDown();
                    }
                });

        // A timeout of zero or less skips the wait, so the result is whatever the callback set
        // before this line, usually null.
        if (timeoutMs > 0) {
            countDownGate.await(timeoutMs);
        }
        return resultHolder.getValue();
    }

    /**
     * Parses one pack, leaving out the fields named updateTime, author, timestamp and stickers; a
     * new Gson instance is built on each call.
     */
    private static OnlineStickerPack parsePack(String json) {
        return JsonModelParser.createModel(json,
                OnlineStickerPack.class, new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                        return StringUtils.equalsAny(fieldAttributes.getName(), "updateTime", "author", "timestamp", "stickers");
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> aClass) {
                        return false;
                    }
                }).create());
    }

    /**
     * Same exclusions as parsePack, applied to a JSON array of packs.
     */
    public static List<OnlineStickerPack> parsePacks(String json) {
        return JsonModelParser.createModels(json,
                OnlineStickerPack.class, new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                        return StringUtils.equalsAny(fieldAttributes.getName(), "updateTime", "author", "timestamp", "stickers");
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> aClass) {
                        return false;
                    }
                }).create());
    }

    /**
     * Changes a pack's search visibility and blocks for up to 10 seconds. It returns the updated
     * pack, or null on failure or timeout.
     */
    public static OnlineStickerPack changeAllowSearch(final String packId, final boolean allowSearch) {
        if (StringUtils.isEmpty(packId)) {
            return null;
        }
        Logger.debug("Api.Http.Pack", "changePackAllowSearch: loadOnlinePackInfo");
        final ThreadUtils.CountDownGate countDownGate = ThreadUtils.newCountDownGate(1);
        final ThreadUtils.Holder<OnlineStickerPack> holder = new ThreadUtils.Holder<>();
        Map<String, Object> params = new ArrayMap<>();
        params.put("allowSearch", allowSearch ? 1 : 0);
        params.put("userId", UserCenter.getInstance().getUserId());
        Logger.debug("Api.Http.Pack", "changePackAllowSearch");
        updatePackInfo(packId, params, new ResultCallback<Result>() {
            @Override
            public void onSuccess(Result onSuccess) {
                OnlineStickerPack pack = parsePack(onSuccess.getContent());
                holder.setValue(pack);
                // Only a response with an identifier is recorded under "upload_packs" and triggers
                // a refresh of the pack cache.
                if (pack != null && !StringUtils.isEmpty(pack.getIdentifier())) {
                    KeyValueStore.getInstance().add("upload_packs", pack.getIdentifier());
                    UgcPackHelper.refreshPackCache(true);
                }
                countDownGate.countDown();
            }

            @Override
            public void onFailure(Result onFail) {
                countDownGate.countDown();
            }
        });
        countDownGate.await(10000);
        return holder.getValue();
    }

    /**
     * Uploads a pack archive as a multipart form with the file, id, content language and author.
     * Any exception while building or sending it is reported to the callback as a Result with code
     * 400.
     */
    public static void uploadPackFile(File file, String packId, long uploadTimeout, final ResultCallback<Result> callback) {
        try {
            Map<String, Object> query = new LinkedHashMap<>();
            query.put("client_ver", ServiceLocator.get(StickerConfig.class).getClientVersion());
            MultipartBody multipartBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("zipFile", file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file))
                    .addFormDataPart("id", packId)
                    .addFormDataPart("contentLang", String.valueOf(ServiceLocator.get(StickerConfig.class).getContentLang()))
                    .addFormDataPart("author", UserCenter.getInstance().getUserId())
                    .build();
            HttpApiHelper.postWithBody("/r/p/packs/create/fromFile", query, multipartBody, null, false, 0, uploadTimeout, new ResultCallback<Result>() {
                @Override
                public void onFailure(Result result) {
                    if (callback != null) {
                        callback.onFailure(result);
                    }
                }

                @Override
                public void onSuccess(Result result) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }
            });
        } catch (Throwable err) {
            if (callback != null) {
                Result result = new Result();
                result.setCode(400);
                callback.onFailure(result);
            }
        }
    }

    /**
     * Returns true only when the config reports ready. The caller then skips the network and gets
     * the bundled defaults 200 ms later, with the key still counted as loading until then.
     */
    private static boolean deferLoadIfNeeded(String key, boolean isRefresh, LoadCallback<OnlineStickerPack> callback) {
        if (!ServiceLocator.get(StickerConfig.class).isReady()) {
            return false;
        }

        app.sticker.ThreadUtils.postDelayed(() -> {
            deliverDefaultPacks(key, callback, isRefresh);
        }, 200);
        return true;
    }

    /**
     * Returns the input list itself when the filter is off. Otherwise it returns a copy without
     * packs whose IP pack value is non-empty, so the caller's list is never changed.
     */
    private static List<OnlineStickerPack> removeIpPacks(List<OnlineStickerPack> remotePacks) {
        if (!ServiceLocator.get(StickerConfig.class).isIpPackFilterEnabled()) {
            return remotePacks;
        }
        List<OnlineStickerPack> filtered = new ArrayList<>(remotePacks);
        Iterator<OnlineStickerPack> iterator = filtered.iterator();
        while (iterator.hasNext()) {
            if (!TextUtils.isEmpty(iterator.next().getIpPack())) {
                iterator.remove();
            }
        }
        return filtered;
    }

    /**
     * Reads the cached response for this path and params, and falls back to the bundled defaults
     * for the path only when refresh is false and the cache gave nothing.
     */
    private static List<OnlineStickerPack> queryPacks(String path, Map<String, Object> params, boolean refresh) {
        String cachedJson = HttpApiHelper.getCachedString(path, params, null, true);
        List<OnlineStickerPack> localPacks = new ArrayList<>();
        if (!StringUtils.isEmpty(cachedJson)) {
            localPacks.addAll(parsePacks(cachedJson));
        }
        if (!refresh && CollectionUtils.isEmpty(localPacks)) {
            localPacks.addAll(loadDefaultPacks(path));
        }
        return removeIpPacks(localPacks);
    }

    /**
     * A refresh, or a key with no stored cursor, restarts at ("", 1); otherwise the stored cursor
     * and page number are returned together.
     */
    private static Pair<String, Integer> getPageCursor(String portal, boolean refresh) {
        String cursor = pageCursors.get(portal);
        return pageCursors.get(portal) != null && !refresh ? new Pair<>(cursor, pageNumbers.get(portal)) : new Pair<>("", 1);
    }

    /**
     * Posts non-empty preview packs to the callback 20 ms later, so the preview arrives after the
     * current call has returned.
     */
    private static void schedulePreviewPacks(String path, Map<String, Object> params, boolean refresh, LoadCallback<OnlineStickerPack> callback) {
        List<OnlineStickerPack> previewPacks = queryPacks(path, params, refresh);
        if (!CollectionUtils.isEmpty(previewPacks)) {
            app.sticker.ThreadUtils.postDelayed(() -> notifyPacks(callback, previewPacks), 20L);
        }
    }

    private static void deliverDefaultPacks(String key, LoadCallback callback, boolean refresh) {
        // The remove guard makes this delivery exclusive with any other completion for the key.
        if (!loadingPortals.remove(key)) {
            return;
        }
        try {
            // A null path selects the general default_packs.json asset.
            List<OnlineStickerPack> defaults = loadDefaultPacks(null);
            if (callback != null) {
                // The defaults are reported with hasMore true, but the cursor is set to "end", so
                // the next non-refresh load returns an empty list.
                callback.onResult(refresh, true, defaults);
            }
            pageCursors.put(key, "end");
        } catch (Throwable err) {
            if (callback != null) {
                callback.onError(Collections.emptyList(), err.getMessage());
            }
        }
    }

    /**
     * Errors thrown by the preview callback are logged and never reach the caller.
     */
    private static void notifyPacks(LoadCallback callback, List packs) {
        try {
            callback.onPreview(packs);
        } catch (Throwable err) {
            Logger.error("Api.Http.Pack", "loadPreviewPacks: ", err);
        }
    }

    /**
     * Reads bundled default packs for a path and marks them as preset when a preset asset
     * directory is installed. Any error returns the packs gathered so far, which is an empty list.
     */
    public static List<OnlineStickerPack> loadDefaultPacks(String path) {
        List<OnlineStickerPack> defaultPacks = new ArrayList<>();
        try {
            String assetName;
            InputStream is;
            // Only this path reads a root-level asset; every other path, including null, reads
            // default_packs.json under the preset asset directory.
            if ("/r/p/tabs/hds/best".equals(path)) {
                assetName = "default_featured_packs.json";
                Logger.debug("Api.Http.Pack", "function hds best filename = " + assetName);
                is = AppContext.getContext().getAssets().open(assetName);
            } else {
                assetName = "default_packs.json";
                String fullPath = PresetAssetsHelper.withAssetDir(assetName);
                assetName = fullPath;
                Logger.debug("Api.Http.Pack", "function loadDefaultPacks filename = " + assetName);
                is = AppContext.getContext().getAssets().open(assetName);
            }

            // The buffer is sized from available() and filled with a single read.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            List<OnlineStickerPack> parsed = parsePacks(new String(buffer));
            // Packs are flagged as preset only when this install ships a preset asset directory.
            if (PresetAssetsHelper.getInstallLang() != -1) {
                markPresetPacks(parsed);
            }
            defaultPacks.addAll(parsed);
        } catch (Throwable err) {
            Logger.exception("Api.Http.Pack", err);
        }
        return defaultPacks;
    }

    /**
     * Sets the preset flag in each pack's extras; an error stops marking the remaining packs
     * without being reported.
     */
    private static void markPresetPacks(List<OnlineStickerPack> packs) {
        try {
            for (OnlineStickerPack pack : packs) {
                pack.getExtras().putExtra("PRESET_PACK_KEY", true);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Maps a tab number to an endpoint; tabs 130 and 140 give templated paths filled from
     * channelId, and any unlisted tab gives the news list.
     */
    private static String pathForTab(int tab) {
        switch (tab) {
            case 4:
                return "/r/p/tabs/tops";
            case 7:
                return "/r/p/tabs/top/shares";
            case 107:
                return "/r/p/tabs/trendings";
            case 110:
                return "/r/p/tabs/hds";
            case 111:
                return "/r/p/tabs/hds/custom";
            case 120:
                return "/r/p/packs/list/search";
            case 130:
                return "/r/p/packs/{packId}/relateds";
            case 140:
                return "/r/u/users/{userId}/following/packs";
            case 150:
                return "/r/p/tabs/hds/signal";
            default:
                return "/r/p/tabs/news";
        }
    }
}
