/*
 * Holds one sticker for a detail screen and answers queries about it. The sticker can be a
 * WhatsApp file, an online record, a virtual sticker, a mix sticker or a simple sticker, and most
 * methods check those fields in turn. A sticker arrives through a setter or through getSticker,
 * which resolves stickerId from the local cache or with a blocking network fetch. download,
 * createShareId and getShareLink turn the current sticker into a registered local file and, for a
 * WhatsApp file, into an online record; onlineSticker, shortId and shareLink keep those results
 * for later calls. Related stickers load asynchronously and go to the registered listener.
 * getRecentUris rotates through the device's WhatsApp stickers across calls.
 */
package app.zaltelin;

import app.api.OnlineStickerApi;
import app.analytics.EventReporter;
import db.AppContext;
import app.callback.StickerCallback;
import app.config.ConfigLoader;
import events.EventBus;
import events.EventMessage;
import app.helpers.BrandNames;
import app.helpers.GifStickerHelper;
import app.helpers.LocalStickerHelper;
import app.helpers.PackBoxHelper;
import app.helpers.RedDotHelper;
import app.helpers.ShareHelper;
import app.helpers.StickerFilter;
import app.helpers.StickerWhitelist;
import app.image.ImageLoadCallback;
import logging.Logger;
import app.sticker.BitmapUtils;
import app.sticker.ByteUtils;
import app.sticker.CollectionUtils;
import app.sticker.FileUtils;
import app.sticker.ImageHash;
import app.sticker.ImageLoader;
import app.sticker.SafHelper;
import text.StringUtils;
import app.sticker.UuidUtils;
import app.sticker.list.BaseStickerItem;
import app.sticker.list.SelectableOnlineStickerItem;
import app.sticker.list.WhatsAppStickerItem;
import app.sticker.meta.StickerMetadataDecorator;
import app.share6.DynamicLinkUtils;
import app.sticker3.StickerHelper;
import app.sticker3.StickerPrefs;
import app.stickerutil.StickerCountHelper;
import app.stickerutil.WaStickerHelper;
import app.task.BackgroundTask;
import analytics.Analytics;
import cache.CacheKeyBuilder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.calrolin.common.utils.DpUtils;
import com.calrolin.common.utils.RandomUtils;
import app.sticker.ThreadUtils;
import com.calrolin.usercenter.UserCenter;
import com.bratelio.sticker.moudle.detail.SimpleSticker;
import com.bratelio.sticker.pojo.MixSticker;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.pojo.VirtualSticker;
import com.bratelio.sticker.pojo.WASticker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * 表情详情ModelImpl，负责加载数据、下载、添加到WA
 */
public class ZalteLinModelImpl implements ZalteLinModel {
    /**
     * Most methods test these five sticker forms in a fixed order, so when more than one is set
     * the earlier one in that method's order wins. setMixSticker and setSimpleSticker clear the
     * other four; setVirtualSticker clears none.
     */
    private WASticker waSticker;
    private OnlineSticker onlineSticker;
    private VirtualSticker virtualSticker;
    private MixSticker mixSticker;
    private SimpleSticker simpleSticker;
    /**
     * Raw id from setStickerId. getSticker treats it first as a cache key for a local file and,
     * failing that, as an online id to fetch.
     */
    private String stickerId;
    /**
     * Filled by createShareId and resolveShareLink. getShortId and getStickerId return it only
     * when neither an online nor a virtual sticker is set, so it may still be null.
     */
    private String shortId;
    /**
     * Once a non-empty link is stored here, getShareLink returns it without recomputing, even if
     * the sticker fields change later.
     */
    private String shareLink;
    private StickerMetadataDecorator uriProvider;
    /**
     * Last list delivered to the listener by either related or recommendation loading;
     * hasRelatedStickers reads it.
     */
    private final List<BaseStickerItem> relatedStickers = new ArrayList<>();
    /**
     * Filled by getRelatedStickers. While it is non-empty, loadRecommendations does nothing.
     */
    private final List<BaseStickerItem> relatedWaStickers = new ArrayList<>();
    private StickerCallback<BaseStickerItem> listener;
    /**
     * getRecentUris returns this same list instance, so a list a caller got earlier is cleared and
     * refilled by the next call.
     */
    private final List<Uri> recentUris = new ArrayList<>();
    /**
     * getRecentUris starts its rotation just after the entry equal to this string.
     */
    private String lastUri;
    private String source;
    private String templateId;
    private List<String> tags;
    /**
     * Id of the latest related-sticker request; callbacks whose id no longer matches are dropped.
     */
    private String relatedStickerId;
    private final static String TAG = "SDMdlImpl";
    private final List<String> pendingNames = new ArrayList<>();

    /**
     * Returns true at once if the internal file name is already registered as local. Otherwise it
     * asks LocalStickerHelper to cache the file at the sticker's path under its sticker key and
     * returns that result. The flag is passed straight through: download passes true, the share
     * paths pass false.
     */
    private boolean ensureLocalFile(boolean forShare) {
        if (LocalStickerHelper.isLocalSticker(waSticker.getInternalFileName())) {
            return true;
        }
        return LocalStickerHelper.cacheLocalSticker(waSticker.getPath(),
                waSticker.obtainStickerKey(), forShare);
    }

    /**
     * Builds waSticker from the cached file named by stickerId and returns it. Any failure is
     * logged and the partly filled object is still returned. The result replaces the waSticker
     * field, so callers see it through the other methods too.
     */
    @Override
    public WASticker loadSticker() {
        Logger.debug(TAG, "loadSticker " + stickerId);
        try {
            waSticker = new WASticker();
            CacheKeyBuilder keyBuilder = CacheKeyBuilder.of(stickerId);
            waSticker.setPath(keyBuilder.getPath());
            // When the cached file decodes to a bitmap, it is re-encoded at quality 100 into a new
            // temp .webp, and path, fingerprint, md5, size and time are taken from that new file.
            // Otherwise the same data comes from the cached file itself.
            Bitmap bitmap = ByteUtils.decodeBitmap(waSticker.getPath());
            if (bitmap != null) {
                Analytics.track("Base_Share_WASticker_Mix2Frame");
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                BitmapUtils.compress(bitmap, bos, 100f);
                File stickerFile = File.createTempFile(UuidUtils.randomIdNoDashes(), ".webp");
                FileUtils.writeBytes(stickerFile.getAbsolutePath(), bos.toByteArray());
                waSticker.setPath(stickerFile.getPath());
                waSticker.setFingerPrint(ImageHash.compute(waSticker.getPath()));
                waSticker.setMd5(DpUtils.fileMd5(stickerFile));
                waSticker.setAnim(false);
                waSticker.setCreateTime(stickerFile.lastModified());
                waSticker.setSize(stickerFile.length());
            } else {
                waSticker.setFingerPrint(ImageHash.compute(waSticker.getPath()));
                waSticker.setMd5(DpUtils.fileMd5(keyBuilder.getFile()));
                waSticker.setCreateTime(keyBuilder.lastModified());
                waSticker.setSize(keyBuilder.length());
            }
            // Set after fingerprint and md5 are filled in. isDownloaded, getFileName and
            // isFileDownloaded all use this name for a WhatsApp sticker.
            waSticker.setInternalFileName("sticker_wa_" + waSticker.obtainStickerKey() + ".webp");
            waSticker.setAuthor(UserCenter.randomName());
            waSticker.setTemplateId(templateId);
        } catch (Throwable e) {
            Logger.exception(TAG, e);
        }
        return waSticker;
    }

    /**
     * Returns the first sticker field that is already set. Only when none is set does it resolve
     * stickerId, storing the result in waSticker or onlineSticker, so later calls return it
     * without more work. The network fetch blocks, which is why this runs on a worker thread.
     */
    @WorkerThread
    @Override
    public Object getSticker() {
        if (waSticker != null) {
            return waSticker;
        }
        if (onlineSticker != null) {
            return onlineSticker;
        }
        if (virtualSticker != null) {
            return virtualSticker;
        }
        if (mixSticker != null) {
            return mixSticker;
        }
        if (simpleSticker != null) {
            return simpleSticker;
        }

        // With no sticker set and no id there is nothing to resolve; the event records this case
        // and the caller gets null.
        if (StringUtils.isEmpty(stickerId)) {
            Analytics.track("ZalteLin_StickerId_Empty");
            return null;
        }
        CacheKeyBuilder keyBuilder = CacheKeyBuilder.of(stickerId);
        // A cache entry for the id means a local WhatsApp sticker, loaded from disk instead of
        // fetched.
        if (keyBuilder.exists()) {
            waSticker = loadSticker();
            return waSticker;
        }
        // Blocking fetch with a timeout argument of 10000. The result, possibly null, is stored so
        // the next call returns it directly.
        onlineSticker = OnlineStickerApi.fetchStickerInfoBlocking(stickerId, true, 10000);
        return onlineSticker;
    }

    /**
     * Gives an online id before a virtual id, then falls back to the shortId field. WhatsApp, mix
     * and simple stickers therefore get shortId here.
     */
    @Override
    public String getStickerId() {
        if (onlineSticker != null) {
            return onlineSticker.getId();
        }
        if (virtualSticker != null) {
            return virtualSticker.getId();
        }
        return shortId;
    }

    /**
     * Answers whether the sticker's file is in the pack box, which isDownloaded does not check. A
     * mix or simple sticker has no name here, so the answer is false.
     */
    @Override
    public boolean isFileDownloaded() {
        String internalFileName = null;
        if (waSticker != null) {
            internalFileName = waSticker.getInternalFileName();
        } else if (onlineSticker != null) {
            internalFileName = onlineSticker.getId() + ".webp";
        } else if (virtualSticker != null) {
            internalFileName = virtualSticker.getId() + ".webp";
        }
        if (StringUtils.isEmpty(internalFileName)) {
            return false;
        }
        return PackBoxHelper.isStickerBoxed(internalFileName);
    }

    /**
     * Chooses an id for the current sticker and requests similar online stickers for it. The
     * result arrives later through the callback and goes to the listener, not to the caller. If no
     * id can be derived, no request is made and the listener is not called.
     */
    @Override
    public void loadRelatedStickers() {
        String stickerId = null;
        // Id priority: online id, then the WhatsApp sticker's id (built from its fingerprint, or
        // its template id for a template sticker), then virtual, mix and simple ids.
        if (onlineSticker != null && !StringUtils.isEmpty(onlineSticker.getId())) {
            stickerId = onlineSticker.getId();
        } else if (waSticker != null) {
            if (!isTemplateSticker()) {
                if (!StringUtils.isEmpty(waSticker.getFingerPrint())) {
                    // Example: a fingerprint "ab12" gives the id "sticker_local_ab12".
                    stickerId = "sticker_local_" + waSticker.getFingerPrint();
                }
            } else {
                if (!StringUtils.isEmpty(waSticker.getTemplateId())) {
                    stickerId = waSticker.getTemplateId();
                }
            }
        } else if (virtualSticker != null) {
            stickerId = virtualSticker.getId();
        } else if (mixSticker != null) {
            stickerId = mixSticker.getOnlineId();
        } else if (simpleSticker != null) {
            stickerId = simpleSticker.getId();
        }

        if (StringUtils.isEmpty(stickerId)) {
            return;
        }

        Logger.debug(TAG, "loadRelatedStickers: stickerId=" + stickerId);

        relatedStickerId = stickerId;
        // Stays 0 unless local stickers are enabled in prefs.
        int localStickerCount = 0;
        if (StickerPrefs.isStickerLocalEnabled()) {
            localStickerCount = StickerCountHelper.getLocalCount();
        }

        final String finalStickerId = stickerId;
        OnlineStickerApi.loadOnlineStickerListById(String.valueOf(hashCode()), "onLoadMore",
                4, stickerId, false, localStickerCount, 0L, true, false,
                new StickerCallback<OnlineSticker>() {
                    @Override
                    public void onSuccess(boolean isFromCache, boolean hasResult, List<OnlineSticker> data) {
                        // Another loadRelatedStickers call has since replaced relatedStickerId, so
                        // this older response is dropped without touching relatedStickers or the
                        // listener.
                        if (!StringUtils.isEqual(relatedStickerId, finalStickerId)) {
                            return;
                        }
                        // The recommendation fallback starts its own request. This callback still
                        // goes on with the empty list, so the listener first gets an empty result
                        // and later the recommendation result.
                        if (CollectionUtils.isEmpty(data)) {
                            // 找不到相关推荐了，走推荐逻辑
                            loadRecommendations();
                        } else {
                            // Removes the sticker itself from its related list. The break right
                            // after the remove keeps the for-each loop from stepping on after the
                            // list has changed, which would throw.
                            for (OnlineSticker sticker : data) {
                                if (StringUtils.isEqual(sticker.getId(), finalStickerId)) {
                                    data.remove(sticker);
                                    break;
                                }
                            }
                        }
                        // The order is shuffled before downloaded stickers are filtered out, so
                        // each response is shown in a new order.
                        Collections.shuffle(data);
                        StickerFilter.filterDownloaded(data);
                        List<BaseStickerItem> result = new ArrayList<>();
                        for (OnlineSticker sticker : data) {
                            result.add(new SelectableOnlineStickerItem(sticker));
                        }
                        // The stored list is replaced, not appended to, so hasRelatedStickers
                        // reflects only the latest response.
                        relatedStickers.clear();
                        relatedStickers.addAll(result);
                        if (listener != null) {
                            listener.onSuccess(isFromCache, false, result);
                        }
                    }

                    @Override
                    public void onFailure(List<OnlineSticker> data, String msg) {
                        Logger.debug(TAG, msg);
                        List<BaseStickerItem> result = new ArrayList<>();
                        if (listener != null) {
                            listener.onFailure(result, msg);
                        }
                    }
                });
    }

    /**
     * Fallback for when no related online stickers exist. It loads tab stickers and delivers them
     * through the same listener and relatedStickers list.
     */
    private void loadRecommendations() {
        // Skipped when local related WhatsApp stickers are already known, so the screen can show
        // those instead.
        if (CollectionUtils.isEmpty(relatedWaStickers)) {
            OnlineStickerApi.loadTabStickers(String.valueOf(hashCode()), "OnResume", 3, "", "",
                    1, false, true, false,
                    new StickerCallback<OnlineSticker>() {
                        @Override
                        public void onSuccess(boolean isFromCache, boolean hasResult, List<OnlineSticker> data) {
                            StickerFilter.filterDownloaded(data);
                            List<BaseStickerItem> result = new ArrayList<>();
                            for (OnlineSticker sticker : data) {
                                result.add(new SelectableOnlineStickerItem(sticker));
                            }
                            relatedStickers.clear();
                            relatedStickers.addAll(result);
                            if (listener != null) {
                                listener.onSuccess(isFromCache, false, result);
                            }
                        }

                        @Override
                        public void onFailure(List<OnlineSticker> data, String msg) {
                            List<BaseStickerItem> result = new ArrayList<>();
                            if (listener != null) {
                                listener.onFailure(result, msg);
                            }
                        }
                    });
        }
    }

    /**
     * Builds items from the local WhatsApp stickers that WaStickerHelper finds related to
     * waSticker. Any exception is swallowed, which leaves an empty list. The field copy is
     * replaced either way, so hasRelatedWaStickers matches what was returned.
     */
    @Override
    public List<BaseStickerItem> getRelatedStickers() {
        List<BaseStickerItem> data = new ArrayList<>();
        try {
            for (WASticker sticker : WaStickerHelper.findRelated(waSticker, 8)) {
                data.add(new WhatsAppStickerItem(sticker));
            }
        } catch (Exception e) {
        }
        relatedWaStickers.clear();
        relatedWaStickers.addAll(data);
        return data;
    }

    /**
     * Saves the current sticker locally and registers it, choosing one branch by the first field
     * set: online, virtual, mix, else WhatsApp. Returns true only when that branch succeeds. Every
     * success marks both red dots and posts event 400001 before returning. Successful paths may
     * sleep through waitRemainingTime, so this must run off the main thread.
     */
    @Override
    public boolean download() {
        long start = System.currentTimeMillis();
        boolean downloadNew;
        if (onlineSticker != null) {
            Analytics.track("Base_Download_OnlineSticker_Start");
            onlineSticker.getExtras().putExtra("source", source);
            // The rest of the success work runs only if the download was recorded; the file is
            // then registered under "<id>.webp".
            if (StickerHelper.recordDownload(onlineSticker)) {
                LocalStickerHelper.addLocalSticker(onlineSticker.getId() + ".webp");
                LocalStickerHelper.addNewSticker(onlineSticker.getId() + ".webp");
                RedDotHelper.INSTANCE.markTabMineRedDot();
                RedDotHelper.INSTANCE.markNavMineRedDot();
                LocalStickerHelper.markOnlineStickersDownloaded(onlineSticker.getId());
                // Template stickers are also recorded together with their template id.
                if (isTemplateSticker()) {
                    LocalStickerHelper.markOnlineDiyDownloaded(onlineSticker.getId(),
                            onlineSticker.getTemplateId());
                }
                Analytics.trackWithParams("Base_Download_OnlineSticker_Succ", EventReporter.newBuilder()
                        .put("time_used", EventReporter.bucketDurationShort(System.currentTimeMillis()
                                - start))
                        .put("source", source)
                        .put("firstIn", String.valueOf(StickerPrefs.isFirstIn()))
                        .put("firstDay", String.valueOf(StickerPrefs.isFirstDay()))
                        .build());
                // Padding runs only on success; a failed download returns at once.
                waitRemainingTime(start);
                EventBus.getDefault().post(new EventMessage(400001, "new online wa sticker"));
                return true;
            } else {
                Analytics.trackWithParams("Base_Download_OnlineSticker_Failed", EventReporter.newBuilder()
                        .put("time_used", EventReporter.bucketDurationShort(System.currentTimeMillis()
                                - start))
                        .put("source", source)
                        .put("contentLang", String.valueOf(ConfigLoader.getInstance().getContentLang2()))
                        .put("firstIn", String.valueOf(StickerPrefs.isFirstIn()))
                        .put("firstDay", String.valueOf(StickerPrefs.isFirstDay()))
                        .build());
                return false;
            }

        } else if (virtualSticker != null) {
            Analytics.trackWithParams("Base_Download_Start", EventReporter.newBuilder()
                    .put("type", "TenorSticker")
                    .put("firstIn", String.valueOf(StickerPrefs.isFirstIn()))
                    .put("firstDay", String.valueOf(StickerPrefs.isFirstDay()))
                    .put("source", "tenor")
                    .put("contentLang", String.valueOf(ConfigLoader.getInstance().getContentLang2()))
                    .put("anim", "1").build());
            // The GIF is converted and stored under "<virtual id>.webp", the same name
            // isDownloaded and getFileName check.
            String fileName = virtualSticker.getId() + ".webp";
            downloadNew = GifStickerHelper.downloadGifAsSticker(virtualSticker.getPath(),
                    fileName);
            if (downloadNew) {
                File stickerFile = FileUtils.getStickerFile(fileName);
                if (stickerFile != null && stickerFile.exists()) {
                    // This local variable hides the onlineSticker field, so the record created
                    // here is only logged and the model still holds the virtual sticker.
                    OnlineSticker onlineSticker = StickerHelper.createFromFile(stickerFile.getPath(),
                            "tenoro", "download");
                    if (onlineSticker != null) {
                        Logger.debug(TAG, "tenor upload id : " + onlineSticker.getId() + " url : " + onlineSticker.getUrl() + " shareLink = " + onlineSticker.getShareLink());
                    }
                }
                LocalStickerHelper.addLocalSticker(virtualSticker.getId() + ".webp");
                LocalStickerHelper.addNewSticker(virtualSticker.getId() + ".webp");
                RedDotHelper.INSTANCE.markTabMineRedDot();
                RedDotHelper.INSTANCE.markNavMineRedDot();
                waitRemainingTime(start);
                Analytics.trackWithParams("Base_Download_Succ", EventReporter.newBuilder()
                        .put("time_used", EventReporter.bucketDurationShort(System.currentTimeMillis()
                                - start))
                        .put("source", "tenor")
                        .put("type", "TenorSticker")
                        .put("anim", "1")
                        .put("firstIn", String.valueOf(StickerPrefs.isFirstIn()))
                        .put("firstDay", String.valueOf(StickerPrefs.isFirstDay()))
                        .build());
                EventBus.getDefault().post(new EventMessage(400001, "new tenor sticker"));
                return true;
            } else {
                return false;
            }

        } else if (mixSticker != null) {
            // Never changed afterwards, so both events report anim as "0".
            boolean anim = false;
            Analytics.trackWithParams("Base_Download_Start", EventReporter.newBuilder()
                    .put("type", "MixSticker")
                    .put("firstIn", String.valueOf(StickerPrefs.isFirstIn()))
                    .put("firstDay", String.valueOf(StickerPrefs.isFirstDay()))
                    .put("source", source)
                    .put("contentLang", String.valueOf(ConfigLoader.getInstance().getContentLang2()))
                    .put("anim", anim ? "1" : "0").build());
            // Nothing is registered unless the mix sticker's rendered file exists at its path; a
            // missing file returns false.
            File mixStickerFile = new File(mixSticker.getPath());
            if (mixStickerFile.exists()) {
                try {
                    mixSticker.getMaterial();
                    OnlineSticker onlineSticker = StickerHelper.createFromFile(mixStickerFile.getPath(),
                            mixSticker.getClassification(), "download");
                    if (onlineSticker != null) {
                        Analytics.trackWithParams("Sticker_Upload_Succ", EventReporter.newBuilder()
                                .put("portal", mixSticker.getUpdatePortal())
                                .build());
                        Logger.debug(TAG, "mix sticker upload id : " + onlineSticker.getId() + " url : " + onlineSticker.getUrl() + " shareLink = " + onlineSticker.getShareLink());
                    }
                    // Registered under the mix sticker's online id, matching isDownloaded and
                    // getFileName for mix stickers.
                    LocalStickerHelper.addLocalSticker(mixSticker.getOnlineId() + ".webp");
                    LocalStickerHelper.addNewSticker(mixSticker.getOnlineId() + ".webp");
                    RedDotHelper.INSTANCE.markTabMineRedDot();
                    RedDotHelper.INSTANCE.markNavMineRedDot();
                    waitRemainingTime(start);
                    Analytics.trackWithParams("Base_Download_Succ", EventReporter.newBuilder()
                            .put("time_used", EventReporter.bucketDurationShort(System.currentTimeMillis()
                                    - start))
                            .put("source", "tenor")
                            .put("type", "MixSticker")
                            .put("anim", anim ? "1" : "0")
                            .put("firstIn", String.valueOf(StickerPrefs.isFirstIn()))
                            .put("firstDay", String.valueOf(StickerPrefs.isFirstDay()))
                            .build());

                    EventBus.getDefault().post(new EventMessage(400001, "new mix sticker"));
                    return true;
                } catch (Throwable throwable) {
                    Logger.error(TAG, "mix sticker bitmap error ", throwable);
                }
            } else {
                Logger.debug(TAG, "mix sticker not exist ");
            }
            return false;
        } else {
            // WhatsApp branch. Any exception from decoding through saving is logged and turns into
            // false.
            try {
                Analytics.track("Base_Download_WASticker_Start");
                // A file that decodes to a bitmap is first re-encoded into a temp .webp, and the
                // sticker's path, metadata and internal name are updated to that file before
                // caching.
                Bitmap bitmap = ByteUtils.decodeBitmap(waSticker.getPath());
                if (bitmap != null) {
                    Analytics.track("Base_Download_WASticker_Mix2Frame");
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    BitmapUtils.compress(bitmap, bos, 100f);
                    File stickerFile = File.createTempFile(UuidUtils.randomIdNoDashes(), ".webp");
                    FileUtils.writeBytes(stickerFile.getAbsolutePath(), bos.toByteArray());
                    waSticker.setPath(stickerFile.getPath());
                    waSticker.setFingerPrint(ImageHash.compute(waSticker.getPath()));
                    waSticker.setMd5(DpUtils.fileMd5(stickerFile));
                    waSticker.setInternalFileName("sticker_wa_" + waSticker.obtainStickerKey() + ".webp");
                    waSticker.setAnim(false);
                    waSticker.setCreateTime(stickerFile.lastModified());
                    waSticker.setSize(stickerFile.length());
                }
                // If the file cannot be cached locally, the sticker is neither uploaded nor saved.
                downloadNew = ensureLocalFile(true);
                if (!downloadNew) {
                    Analytics.track("Base_Download_WASticker_Failed");
                    return false;
                }
                OnlineSticker onlineSticker = StickerHelper.createFromWhatsApp(waSticker,
                        "download");
                // On success the created online record is kept in the field, so getStickerId,
                // isHd, getShareLink and the rest now answer from it. On failure event 400011 is
                // posted instead, and the download still counts as done.
                if (onlineSticker != null) {
                    this.onlineSticker = onlineSticker;
                } else {
                    EventBus.getDefault().post(new EventMessage(400011, String.valueOf(true)));
                }
                // The WhatsApp sticker is saved and marked new even when no online record was
                // created.
                WaStickerHelper.save(waSticker);
                LocalStickerHelper.addNewSticker(waSticker.getInternalFileName());
                RedDotHelper.INSTANCE.markTabMineRedDot();
                RedDotHelper.INSTANCE.markNavMineRedDot();
                Analytics.trackWithParams("Base_Download_WASticker_Succ", EventReporter.newBuilder()
                        .put("firstIn", String.valueOf(StickerPrefs.isFirstIn()))
                        .put("firstDay", String.valueOf(StickerPrefs.isFirstDay()))
                        .put("contentLang", String.valueOf(ConfigLoader.getInstance().getContentLang2()))
                        .build());
                waitRemainingTime(start);
                EventBus.getDefault().post(new EventMessage(400001, "new local wa sticker"));
                return true;
            } catch (Throwable e) {
                Logger.exception(TAG, e);
            }
            return false;
        }


    }

    /**
     * Pads an operation to the configured duration by sleeping for whatever part of it has not yet
     * passed. Example: with 1500 configured and 400 already elapsed, it sleeps 1100; with 1800
     * elapsed the remainder is negative and it returns at once.
     */
    private void waitRemainingTime(long start) {
        long expectTime = ConfigLoader.getInstance().getSimulateStickerTime();
        long remainTime = expectTime - (System.currentTimeMillis() - start);
        Logger.debug(TAG, "waitRemainTime: " + remainTime + "; expectTime=" + expectTime);
        // The upper bound rejects a remainder larger than the configured time, which only occurs
        // if the clock moved backwards.
        if (remainTime > 0 && remainTime <= expectTime) {
            try {
                Thread.sleep(remainTime);
            } catch (Throwable e) {
                Logger.exception(TAG, e);
            }
        }
    }

    /**
     * Pair of the local WhatsApp path first and the online id second; either is an empty string
     * when its sticker is not set.
     */
    @Override
    public Pair<String, String> getShareInfo() {
        String onlineId = "";
        if (onlineSticker != null) {
            onlineId = onlineSticker.getId();
        }
        String localPath = "";
        if (waSticker != null) {
            localPath = waSticker.getPath();
        }
        return new Pair<>(localPath, onlineId);
    }

    /**
     * For an online sticker, only template values 1 and 3 count; for a WhatsApp sticker, any
     * non-empty template id counts.
     */
    public boolean isTemplateSticker() {
        if (onlineSticker != null) {
            return onlineSticker.getIsTemplate() == 1 || onlineSticker.getIsTemplate() == 3;
        }
        if (waSticker != null) {
            return !StringUtils.isEmpty(waSticker.getTemplateId());
        }
        return false;
    }

    /**
     * Setting the source to "push", in any letter case, also logs a notification-detail event.
     * Call this before download so the download events carry the source.
     */
    @Override
    public void setSource(String source) {
        this.source = source;
        if (isPushSource()) {
            Analytics.track("Noti_Sticker_Detail_Show");
        }
    }

    @Override
    public boolean isPushSource() {
        return StringUtils.equalsIgnoreCase(source, "push");
    }

    /**
     * Returns a short id for sharing, creating an online record first when only a WhatsApp sticker
     * is held. For online or virtual stickers it answers straight from getShortId.
     */
    @Override
    public String createShareId() {
        // Reaching the code past this check requires waSticker to be set. Otherwise the
        // dereference throws, which is caught, and the method falls back to getShortId.
        if (virtualSticker != null || onlineSticker != null) {
            return getShortId();
        }
        try {
            Bitmap bitmap = ByteUtils.decodeBitmap(waSticker.getPath());
            if (bitmap != null) {
                Analytics.track("Base_Share_WASticker_Mix2Frame");
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                BitmapUtils.compress(bitmap, bos, 100f);
                File stickerFile = File.createTempFile(UuidUtils.randomIdNoDashes(), ".webp");
                FileUtils.writeBytes(stickerFile.getAbsolutePath(), bos.toByteArray());
                waSticker.setPath(stickerFile.getPath());
                waSticker.setFingerPrint(ImageHash.compute(waSticker.getPath()));
                waSticker.setMd5(DpUtils.fileMd5(stickerFile));
                waSticker.setInternalFileName("sticker_wa_"
                        + waSticker.obtainStickerKey() + ".webp");
                waSticker.setAnim(false);
                waSticker.setCreateTime(stickerFile.lastModified());
                waSticker.setSize(stickerFile.length());
            } else {
                // An undecodable file keeps its path, size and time; only md5, fingerprint and
                // internal name are refreshed from the existing file.
                CacheKeyBuilder keyBuilder = CacheKeyBuilder.of(waSticker.getPath());
                waSticker.setMd5(DpUtils.fileMd5(keyBuilder.getFile()));
                waSticker.setFingerPrint(ImageHash.compute(waSticker.getPath()));
                waSticker.setInternalFileName("sticker_wa_"
                        + waSticker.obtainStickerKey() + ".webp");
            }
            // Its result is not checked; the online record is attempted even if local caching
            // failed.
            ensureLocalFile(false);
            OnlineSticker onlineSticker = StickerHelper.createFromWhatsApp(waSticker,
                    "share");
            // Only the short id is kept. Unlike download, the created record is not stored in the
            // onlineSticker field.
            if (onlineSticker != null) {
                shortId = onlineSticker.getShortId();
                return shortId;
            }
        } catch (Throwable e) {
            Logger.exception(TAG, e);
        }
        // Any failure returns the shortId field, which may be null.
        return getShortId();
    }

    /**
     * Draws the share watermark over the sticker image and returns it as a temp PNG. It returns
     * null when there is no URI, when loading fails, or when 10000 passes before the callback.
     * uriProvider must be set first, because its call sits outside the try.
     */
    @Override
    public File createWatermarkedImage() {
        Uri uri = uriProvider.generateStickerUri();
        if (uri == null) {
            return null;
        }

        try {
            // The gate turns the asynchronous image load into a blocking call; the holder carries
            // the file out of the callback.
            final ThreadUtils.CountDownGate gate = ThreadUtils.newCountDownGate(1);
            final ThreadUtils.Holder<File> holder = new ThreadUtils.Holder<>();

            ImageLoader.load(uri.toString(), new ImageLoadCallback() {
                @Override
                public void onLoaded(@NonNull Bitmap bitmap) {
                    try {
                        Bitmap combinedBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(combinedBitmap);
                        Paint paint = new Paint();
                        canvas.drawBitmap(bitmap, 0, 0, paint);
                        // The watermark comes from the app asset share_watermark.png and is drawn
                        // at offset (10, 20) over the full-size copy.
                        final InputStream inputStream = AppContext.getContext().getAssets().open("share_watermark.png");
                        Bitmap watermarkBitmap = BitmapFactory.decodeStream(inputStream);
                        canvas.drawBitmap(watermarkBitmap, 10, 20, paint);
                        File pngFile = File.createTempFile(
                                UuidUtils.randomIdNoDashes(), ".png");
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        combinedBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                        FileOutputStream outputStream = new FileOutputStream(pngFile);
                        outputStream.write(byteArrayOutputStream.toByteArray());
                        outputStream.close();
                        byteArrayOutputStream.close();
                        inputStream.close();
                        holder.setValue(pngFile);
                    } catch (Throwable ignored) {
                    }
                    // Counted down outside the try, so a failure inside the drawing still releases
                    // the waiting thread, leaving the holder empty.
                    gate.countDown();
                }

                @Override
                public void onFailed() {
                    gate.countDown();
                }
            });

            // If the wait ends by timeout, the holder is still empty and null is returned.
            gate.await(10000);
            return holder.getValue();
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * The argument is ignored; only a held online sticker is reported, and nothing happens
     * otherwise.
     */
    @Override
    public void reportSticker(String stickerId) {
        if (onlineSticker == null) {
            return;
        }
        reportOnlineSticker(onlineSticker);
    }

    /**
     * Recording the share runs as a background task scheduled with delay 0, so the caller never
     * waits for it.
     */
    private void reportOnlineSticker(final OnlineSticker sticker) {
        ThreadUtils.runDelayed(new BackgroundTask() {
            @Override
            public void run() {
                ShareHelper.recordShareForSticker(sticker);
            }
        }, 0);
    }

    @Override
    public void setStickerId(String stickerId) {
        this.stickerId = stickerId;
    }

    /**
     * Only an online sticker with HD value 1 counts.
     */
    @Override
    public boolean isHd() {
        return onlineSticker != null && onlineSticker.getIsHD() == 1;
    }

    /**
     * HD values 1 or 2, or VIP level 1, count; without an online sticker the answer is false.
     */
    @Override
    public boolean isHdOrVip() {
        return (onlineSticker != null) && (onlineSticker.getIsHD() == 1
                || onlineSticker.getIsHD() == 2 || onlineSticker.getVipLevel() == 1);
    }

    @Override
    public List<String> getTags() {
        if (onlineSticker != null && !CollectionUtils.isEmpty(onlineSticker.getTags())) {
            return onlineSticker.getTags();
        }
        return Collections.emptyList();
    }

    /**
     * Switching to a mix sticker clears all other forms, so every method that checks fields in
     * turn now answers for it.
     */
    @Override
    public void setMixSticker(MixSticker mixSticker) {
        this.mixSticker = mixSticker;
        waSticker = null;
        onlineSticker = null;
        virtualSticker = null;
        simpleSticker = null;
    }

    @Override
    public boolean hasRelatedStickers() {
        return !CollectionUtils.isEmpty(relatedStickers);
    }

    @Override
    public boolean hasRelatedWaStickers() {
        return !CollectionUtils.isEmpty(relatedWaStickers);
    }

    @Override
    public void setUriProvider(StickerMetadataDecorator uriProvider) {
        this.uriProvider = uriProvider;
    }

    @Override
    public void setListener(StickerCallback<BaseStickerItem> listener) {
        this.listener = listener;
    }

    @Override
    public void clearListener() {
        this.listener = null;
    }

    /**
     * Returns the cached link if one exists. Otherwise it resolves a link for the online or
     * virtual sticker, or uploads the WhatsApp sticker first, and caches whatever comes back. A
     * null result is not cached, so the next call tries again.
     */
    @Override
    public String getShareLink() {
        if (!StringUtils.isEmpty(shareLink)) {
            return shareLink;
        }
        if (onlineSticker != null) {
            shareLink = resolveShareLink(onlineSticker);
            return shareLink;
        } else if (virtualSticker != null) {
            shareLink = resolveVirtualShareLink(virtualSticker);
            return shareLink;
        } else {
            // Same re-encode and upload steps as createShareId. The created record is used only to
            // get a link and is not stored in the onlineSticker field.
            try {
                Bitmap bitmap = ByteUtils.decodeBitmap(waSticker.getPath());
                if (bitmap != null) {
                    Analytics.track("Base_Share_WASticker_Mix2Frame");
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    BitmapUtils.compress(bitmap, bos, 100f);
                    File stickerFile = File.createTempFile(UuidUtils.randomIdNoDashes(), ".webp");
                    FileUtils.writeBytes(stickerFile.getAbsolutePath(), bos.toByteArray());
                    waSticker.setPath(stickerFile.getPath());
                    waSticker.setFingerPrint(ImageHash.compute(waSticker.getPath()));
                    waSticker.setMd5(DpUtils.fileMd5(stickerFile));
                    waSticker.setInternalFileName("sticker_wa_" + waSticker.obtainStickerKey() + ".webp");
                    waSticker.setAnim(false);
                    waSticker.setCreateTime(stickerFile.lastModified());
                    waSticker.setSize(stickerFile.length());
                } else {
                    CacheKeyBuilder keyBuilder = CacheKeyBuilder.of(waSticker.getPath());
                    waSticker.setMd5(DpUtils.fileMd5(keyBuilder.getFile()));
                    waSticker.setFingerPrint(ImageHash.compute(waSticker.getPath()));
                    waSticker.setInternalFileName("sticker_wa_" + waSticker.obtainStickerKey() + ".webp");
                }
                ensureLocalFile(false);
                OnlineSticker onlineSticker = StickerHelper.createFromWhatsApp(waSticker, "share");
                if (onlineSticker != null) {
                    shareLink = resolveShareLink(onlineSticker);
                    return shareLink;
                }
            } catch (Throwable e) {
                Logger.exception(TAG, e);
            }
        }
        // Reached when the WhatsApp upload produced no record or threw.
        return null;
    }

    /**
     * Uses the sticker's stored link when present. Otherwise it generates one from the id and
     * short id. Either way shortId is updated as a side effect.
     */
    private String resolveShareLink(OnlineSticker sticker) {
        if (!TextUtils.isEmpty(sticker.getShareLink())) {
            shortId = sticker.getShortId();
            return sticker.getShareLink();
        } else {
            Pair<Boolean, String> pair = DynamicLinkUtils.generateShareLink(DynamicLinkUtils.LinkType.STICKER,
                    sticker.getId(), sticker.getShortId());
            // Only a generation reported as successful is written onto the sticker and sent to the
            // server; pair.second is returned in both cases.
            if (pair.first) {
                sticker.setShareLink(pair.second);
                OnlineStickerApi.updateShareLink(sticker);
            }
            shortId = sticker.getShortId();
            return pair.second;
        }
    }

    /**
     * Virtual stickers have no short id, so their id is passed for both. Only a successful
     * generation is returned; everything else gives null.
     */
    private String resolveVirtualShareLink(VirtualSticker sticker) {
        if (sticker != null) {
            String id = sticker.getId();
            Pair<Boolean, String> pair = DynamicLinkUtils.generateShareLink(DynamicLinkUtils.LinkType.STICKER,
                    id, id);
            if (pair.first) {
                return pair.second;
            }
        }
        return null;
    }

    /**
     * Checks the local registry for the file name each form uses, in the same order as
     * getFileName. Only the simple sticker answers from its own flag.
     */
    @Override
    public boolean isDownloaded() {
        if (waSticker != null) {
            return LocalStickerHelper.isLocalSticker(waSticker.getInternalFileName());
        }
        if (onlineSticker != null) {
            return LocalStickerHelper.isLocalSticker(onlineSticker.getId() + ".webp");
        }
        if (virtualSticker != null) {
            return LocalStickerHelper.isLocalSticker(virtualSticker.getId() + ".webp");
        }
        if (mixSticker != null) {
            boolean downloaded = LocalStickerHelper.isLocalSticker(mixSticker.getOnlineId() + ".webp");
            Logger.debug(TAG, "mix sticker isDownloaded = " + downloaded);
            return downloaded;
        }
        if (simpleSticker != null) {
            boolean downloaded = simpleSticker.isDownloaded();
            Logger.debug(TAG, "mine local sticker isDownloaded = " + downloaded);
            return downloaded;
        }
        return false;
    }

    /**
     * Online stickers count as animated only when anim is 1. Virtual stickers always count, and
     * mix and simple stickers never do.
     */
    @Override
    public boolean isAnimated() {
        if (onlineSticker != null) {
            return onlineSticker.getAnim() == 1;
        }
        if (waSticker != null) {
            return waSticker.isAnim();
        }
        if (virtualSticker != null) {
            return true;
        }
        return false;
    }

    /**
     * Only a WhatsApp sticker's file is checked; any other form gives false.
     */
    @Override
    public boolean isValidWebp() {
        if (waSticker != null) {
            return BrandNames.isValidWebp(waSticker.getPath());
        }
        return false;
    }

    /**
     * Picks the animated or static box pack by isAnimated and asks whether WhatsApp lists that
     * pack's identifier. This reflects the pack, not this single sticker.
     */
    @Override
    public boolean isAddedToWhatsApp() {
        StickerPack stickerPack = PackBoxHelper.getBoxPack(isAnimated());
        if (stickerPack != null) {
            return StickerWhitelist.isWhitelisted(AppContext.getContext(), stickerPack.getIdentifier());
        }
        return false;
    }

    /**
     * Online short id first, then the virtual id, then the shortId field filled by the share
     * paths.
     */
    @Override
    public String getShortId() {
        if (onlineSticker != null) {
            return onlineSticker.getShortId();
        }
        if (virtualSticker != null) {
            return virtualSticker.getId();
        }
        return shortId;
    }

    /**
     * Same clearing as setMixSticker, so a simple sticker is the only form left.
     */
    @Override
    public void setSimpleSticker(SimpleSticker simpleSticker) {
        this.mixSticker = null;
        this.waSticker = null;
        this.onlineSticker = null;
        this.virtualSticker = null;
        this.simpleSticker = simpleSticker;
    }

    /**
     * Returns null unless isDownloaded holds, so a pack is only built from a file that is already
     * registered locally.
     */
    @Override
    public StickerPack getStickerPack() {
        if (!isDownloaded()) {
            return null;
        }
        String internalFileName = getFileName();
        if (!StringUtils.isEmpty(internalFileName)) {
            return PackBoxHelper.buildPackFromPaths(internalFileName);
        }
        return null;
    }

    /**
     * WhatsApp stickers keep their stored internal name; every other form uses "<id>.webp", with
     * the online id for mix stickers.
     */
    @Override
    public String getFileName() {
        String internalFileName = null;
        if (waSticker != null) {
            internalFileName = waSticker.getInternalFileName();
        } else if (onlineSticker != null) {
            internalFileName = onlineSticker.getId() + ".webp";
        } else if (virtualSticker != null) {
            internalFileName = virtualSticker.getId() + ".webp";
        } else if (mixSticker != null) {
            internalFileName = mixSticker.getOnlineId() + ".webp";
            Logger.debug(TAG, "mix sticker fileName = " + internalFileName);
        } else if (simpleSticker != null) {
            internalFileName = simpleSticker.getId() + ".webp";
            Logger.debug(TAG, "mine local sticker fileName = " + internalFileName);
        }
        return internalFileName;
    }

    /**
     * Picks up to 8 WhatsApp sticker URIs from the device, leaving out reported ones. Each call
     * starts just after lastUri and wraps around, so repeated calls rotate through the list. All
     * failures are swallowed, leaving whatever was gathered so far.
     */
    @Override
    public List<Uri> getRecentUris() {
        List<Uri> result = new ArrayList<>();
        try {
            List<Uri> urisFromStickers = SafHelper.getWaStickerUris(false);
            if (!CollectionUtils.isEmpty(urisFromStickers)) {
                // Used only when lastUri is empty or not found; the range covers every index of
                // the list.
                int startPos = RandomUtils.nextInt(0, urisFromStickers.size());
                if (!StringUtils.isEmpty(lastUri)) {
                    // The loop does not stop at the first match, so the last equal entry decides
                    // the start. Example: with 10 URIs and lastUri at index 9, startPos becomes 10
                    // and wraps to 0.
                    for (int i = 0; i < urisFromStickers.size(); i++) {
                        if (StringUtils.isEqual(urisFromStickers.get(i).toString(), lastUri)) {
                            startPos = i + 1;
                            if (startPos >= urisFromStickers.size()) {
                                startPos = 0;
                            }
                        }
                    }
                }
                // Reported entries are matched by their full URI string.
                Set<String> reportStickerIds = LocalStickerHelper.getReportStickerIds();
                // First pass runs from startPos to the end of the list.
                for (int i = startPos; i < urisFromStickers.size(); i++) {
                    Uri uri = urisFromStickers.get(i);
                    if (!reportStickerIds.contains(uri.toString())) {
                        result.add(uri);
                        if (result.size() >= 8) {
                            break;
                        }
                    }
                }
                // Second pass wraps to the front and stops before startPos, so no URI is added
                // twice.
                for (int i = 0; i < startPos && result.size() < 8; i++) {
                    Uri uri = urisFromStickers.get(i);
                    if (!reportStickerIds.contains(uri.toString())) {
                        result.add(uri);
                        if (result.size() >= 8) {
                            break;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        // The shared field is refilled so hasRecentUris matches the latest result.
        recentUris.clear();
        recentUris.addAll(result);
        return recentUris;
    }

    @Override
    public void setLastUri(String uri) {
        lastUri = uri;
    }

    @Override
    public boolean hasRecentUris() {
        return !CollectionUtils.isEmpty(recentUris);
    }

    /**
     * Same answer as isFileDownloaded, a check of the pack box.
     */
    @Override
    public boolean isFileReady() {
        return isFileDownloaded();
    }

    @Override
    public OnlineSticker getOnlineSticker() {
        return onlineSticker;
    }

    /**
     * The other forms are not cleared, so a WhatsApp or online sticker already held is still
     * answered first by most methods.
     */
    @Override
    public void setVirtualSticker(VirtualSticker virtualSticker) {
        this.virtualSticker = virtualSticker;
    }

    @Override
    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    @Override
    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    @Override
    public StickerMetadataDecorator getUriProvider() {
        return uriProvider;
    }
}
