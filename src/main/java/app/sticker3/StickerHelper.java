/*
 * Keeps per-operation lists of sticker ids in KeyValueStore and reports sticker operations to
 * OnlineStickerApi. It also turns local sticker files into OnlineSticker records. createFromFile
 * and createFromWhatsApp derive a sticker id from the file name and hand off to operateSticker.
 * operateSticker first asks the server for an existing sticker with that id and otherwise uploads
 * a new one built from the current user and the cached file. The asynchronous upload callback is
 * turned into a return value with a one-count gate and a value holder, and the calling thread
 * waits on that gate with an 8000 ms limit.
 */
package app.sticker3;

import app.sticker.ThreadUtils;

import app.sticker.BitmapUtils;
import app.sticker.CollectionUtils;
import app.sticker.FileUtils;
import text.StringUtils;
import app.sticker.UriUtils;

import androidx.annotation.Nullable;

import cache.CacheKeyBuilder;
import bb.FileCopier;

import events.EventBus;
import events.EventMessage;

import com.calrolin.common.utils.DpUtils;
import com.calrolin.usercenter.UserCenter;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.pojo.WASticker;

import db.AppContext;

import storage.KeyValueStore;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.config2.StickerConfig;

import app.helpers.LocalStickerHelper;

import org.json.JSONObject;

import app.service.ServiceLocator;

import app.callback.StickerCallback;

import logging.Logger;

import app.api.OnlineStickerApi;

/**
 * Helpers for recording sticker operations and uploading stickers.
 */
public class StickerHelper {

    /**
     * addFrom is parsed into an operation type and recorded on the sticker with "self". A
     * non-empty templateId marks the sticker as a template with value 3. operateSticker passes its
     * hotMsgId argument into this templateId slot.
     */
    private static OnlineSticker buildSticker(final String stickerId, final String addFrom,
                                              String templateId, boolean animStick, String portal) {
        OnlineSticker onlineSticker;
        onlineSticker = new OnlineSticker();
        onlineSticker.setId(stickerId);
        onlineSticker.setAuthorName(UserCenter.getInstance().getCurrentUser().getName());
        onlineSticker.setAuthorId(UserCenter.getInstance().getCurrentUser().getId());
        onlineSticker.setAuthorAvatar(UserCenter.getInstance().getPhotoUrl());
        onlineSticker.operate(OnlineStickerApi.OperationType.fromString(addFrom), "self");
        onlineSticker.setPortal(portal);
        onlineSticker.setAnim(animStick ? 1 : 0);
        if (!StringUtils.isEmpty(templateId)) {
            onlineSticker.setIsTemplate(3);
            onlineSticker.setTemplateId(templateId);
        }
        return onlineSticker;
    }

    public static boolean isLikedSticker(String sticker) {
        // Reads the array stored under "like_sticker_ids"; Arrays.asList only wraps it for the
        // contains lookup.
        String[] stickerIds = KeyValueStore.getInstance().getStringArray("like_sticker_ids");
        List<String> list = Arrays.asList(stickerIds);
        return list.contains(sticker);
    }

    /**
     * The local id list is updated before the operation is sent to OnlineStickerApi, whatever that
     * call then does.
     */
    public static void recordOperation(final OnlineSticker sticker, final String optType) {
        //update local ids
        updateStickerIds(sticker.getId(), optType);
        //record operation
        OnlineStickerApi.OperationType operationType = OnlineStickerApi.OperationType.fromString(optType);
        // The operation is sent to the server even when its type is OTHER, which updateStickerIds
        // skips locally.
        OnlineStickerApi.recordOperation(sticker, operationType);
    }

    private static void updateStickerIds(String sticker, String addFrom) {
        OnlineStickerApi.OperationType operationType = OnlineStickerApi.OperationType.fromString(addFrom);
        // OTHER operations have no local id list, so nothing is stored for them.
        if (operationType == OnlineStickerApi.OperationType.OTHER) {
            return;
        }
        // Each operation type has its own array under its label plus "_sticker_ids". An id already
        // present is removed only for LIKE, which makes like a toggle. For the other types a
        // repeat leaves the list unchanged, so this path never appends an id that is already
        // there.
        String[] stickerIds = KeyValueStore.getInstance().getStringArray(operationType.getLabel() + "_sticker_ids");
        List<String> list = Arrays.asList(stickerIds);
        if (list.contains(sticker)) {
            // toggle like status
            if (operationType == OnlineStickerApi.OperationType.LIKE) {
                KeyValueStore store = KeyValueStore.getInstance();
                store.removeFromArray(operationType.getLabel() + "_sticker_ids", sticker);
            }
        } else {
            // add sticker if not exist
            KeyValueStore store = KeyValueStore.getInstance();
            store.appendToArray(operationType.getLabel() + "_sticker_ids", sticker);
        }
    }

    public static boolean recordDownload(OnlineSticker sticker) {
        // The download is recorded only when ZipDownloader reports the sticker as cached, and the
        // return value tells the caller whether it was recorded.
        if (ZipDownloader.isCached(sticker)) {
            StickerHelper.recordOperation(sticker, "download");
            return true;
        }
        return false;
    }

    /**
     * Returns null if the file is missing, the copy fails or anything throws. The file name minus
     * ".webp" becomes the sticker id, so "abc.webp" gives "abc".
     */
    public static OnlineSticker createFromFile(String fileFullPath, String userId, String optType) {
        try {
            File stickerFile = new File(fileFullPath);
            if (!stickerFile.exists()) {
                return null;
            }
            String stickerName = FileCopier.getFileName(fileFullPath);
            if (!FileUtils.copyFile(stickerFile, stickerName)) {
                return null;
            }
            String stickerId = stickerName.replace(".webp", "");
            String templateId = null;
            try {
                // For ids starting with "sticker_emotion", the template id is read from JSON
                // stored under "emotion_info_" plus the file name. A missing entry or bad JSON is
                // swallowed and leaves templateId null.
                if (StringUtils.startsWith(stickerId, "sticker_emotion")) {
                    String strJson = KeyValueStore.getInstance().getString("emotion_info_" + stickerName);
                    JSONObject jsonObject = new JSONObject(strJson);
                    templateId = jsonObject.getString("templateId");
                }

            } catch (Throwable e) {
            }
            // The template id goes into the hotMsgId slot, and the portal is fixed to "whatsapp".
            return operateSticker(stickerName, userId, stickerId, templateId, null, null, true, optType, "whatsapp");
        } catch (Throwable e) {
            return null;
        }
    }

    public static OnlineSticker operateSticker(String stickerPath, String userId, String stickerId, @Nullable String hotMsgId,
                                               @Nullable String wishMsgId, @Nullable String questionId,
                                               boolean animStick, String optType, String portal) {
        // Path and id must both be non-empty; otherwise nothing is stored or sent and null is
        // returned.
        if (StringUtils.isEmpty(stickerPath) || StringUtils.isEmpty(stickerId)) {
            return null;
        }
        try {
            Logger.debug("StickerHelper", "operate sticker id=" + stickerId + "; path=" + stickerPath);
            // The local id list changes before the server lookup, so it is updated even when this
            // method later returns null.
            updateStickerIds(stickerId, optType);
            OnlineSticker onlineSticker = OnlineStickerApi.fetchStickerInfo(stickerId, 8000L);
            // When the server already knows the id, that record is returned. For "upload" nothing
            // more is sent; for any other operation the operation is recorded first.
            if (onlineSticker != null) {
                if (StringUtils.equals(optType, "upload")) {
                    // sync online sticker info
                    return onlineSticker;
                }
                OnlineStickerApi.recordOperation(onlineSticker, OnlineStickerApi.OperationType.fromString(optType));
                return onlineSticker;
            }
            CacheKeyBuilder keyBuilder;
            // Uris and paths starting with "/data" are used as given; any other value is treated
            // as a name inside the app's files directory.
            if (UriUtils.isUri(stickerPath) || StringUtils.startsWith(stickerPath, "/data")) {
                keyBuilder = CacheKeyBuilder.fromPath(stickerPath);
            } else {
                File stickerFile = new File(AppContext.get().getFilesDir(), stickerPath);
                keyBuilder = CacheKeyBuilder.fromFile(stickerFile);
            }
            // Without a cached copy there is no file to hash or upload, so null is returned.
            if (!ZipDownloader.isInCache(keyBuilder, stickerId)) {
                return null;
            }
            String md5 = DpUtils.fileMd5(new File(keyBuilder.getPath()));
            // The sticker's animation flag comes from the cached file itself, while the animStick
            // argument is sent separately to uploadSticker.
            OnlineSticker sticker = buildSticker(stickerId, optType, hotMsgId, BitmapUtils.isAnimated(keyBuilder.getPath()), portal);
            // Either callback counts the gate down, but only success fills the holder, so a
            // failure returns the holder's unset value.
            ThreadUtils.CountDownGate latch = ThreadUtils.newCountDownGate(1);
            ThreadUtils.Holder<OnlineSticker> holder = new ThreadUtils.Holder<>();
            // No tab: the server classification comes from the sticker id.
            OnlineStickerApi.uploadSticker(sticker, null, hotMsgId, wishMsgId, questionId, animStick, md5, optType, new StickerCallback<OnlineSticker>() {
                @Override
                public void onSuccess(boolean hasMore, boolean reset, List<OnlineSticker> data) {
                    // The status event is posted on every success, before the empty-data check.
                    // With empty data the callback returns without counting down, so the caller
                    // waits out the full 8000 ms.
                    EventBus.getInstance().post(new EventMessage(ServiceLocator.get(StickerConfig.class).getStatus(), String.valueOf(false)));
                    if (CollectionUtils.isEmpty(data)) {
                        return;
                    }
                    OnlineSticker onlineSticker1 = data.get(0);
                    if (onlineSticker1 != null && !StringUtils.isEmpty(onlineSticker1.getId())) {
                        // Only a returned sticker with a non-empty id is marked uploaded, yet the
                        // first element is stored in the holder even when it is null or has no id.
                        LocalStickerHelper.markStickerUploaded(onlineSticker1.getId());
                    }
                    holder.setValue(onlineSticker1);
                    latch.countDown();
                }

                @Override
                public void onFailed(List<OnlineSticker> data, String msg) {
                    Logger.debug("StickerHelper", msg);
                    latch.countDown();
                }
            });
            latch.await(8000L);
            // After the wait ends, from a callback or at the 8000 ms limit, whatever the holder
            // has is returned.
            return holder.getValue();
        } catch (Throwable e) {
            Logger.error("StickerHelper", e);
            return null;
        }
    }

    public static OnlineSticker createFromWhatsApp(WASticker waSticker, String from) {
        if (waSticker == null) {
            return null;
        }
        String stickerName;
        // Stickers with a template id take their name from the path, and the others use the
        // internal file name. Either way CacheKeyBuilder's name for it has ".webp" stripped to
        // form the id.
        if (!StringUtils.isEmpty(waSticker.getTemplateId())) {
            stickerName = FileCopier.getFileName(waSticker.getPath());
        } else {
            stickerName = waSticker.getInternalFileName();
        }
        stickerName = CacheKeyBuilder.fromPath(stickerName).getName();
        String stickerId = stickerName.replace(".webp", "");
        // userId is passed as empty, the template id fills the hotMsgId slot and the portal is
        // fixed to "whatsapp".
        return operateSticker(waSticker.getPath(), "", stickerId, waSticker.getTemplateId(), null, null, true, from, "whatsapp");
    }
}
