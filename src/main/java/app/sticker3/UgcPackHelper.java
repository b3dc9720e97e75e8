/*
 * Keeps the app's record of user-made, downloaded and uploaded sticker packs, and moves pack
 * archives in both directions. On download, a zip is fetched and unpacked, or a preset folder is
 * read; installDownloadedPack then copies or converts each sticker, inserts the pack, records its
 * author and state keys, and reports through PackCallback. On export, stickers are checked, copied
 * with a contents.json and a stickers_ext file, zipped, and handed to uploadPack, which reports
 * through ExportCallback. Pack state lives in KeyValueStore sets and is mirrored into static lists
 * by refreshPackCache, which getPackState calls before it reads them.
 */
package app.sticker3;

import app.sticker.BitmapUtils;
import app.sticker.ByteUtils;
import app.sticker.CollectionUtils;
import app.sticker.FileUtils;
import app.sticker.ImageHash;
import app.sticker.SourceClassifier;
import text.StringUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.calrolin.common.data.JsonModelParser;
import com.calrolin.common.utils.DpUtils;
import app.sticker.ThreadUtils;
import com.calrolin.libs.stickerpackuser.R;
import com.calrolin.usercenter.UserCenter;
import com.bratelio.sticker.pack.PackRepository;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.pojo.OnlineUserInfo;
import com.bratelio.sticker.pojo.Sticker;
import com.bratelio.sticker.pojo.StickerExt;
import com.bratelio.sticker.pojo.StickerPack;

import upload.UploadCallback;

import cache.CacheKeyBuilder;
import bb.FileCopier;

import db.AppContext;
import db.PackState;

import storage.KeyValueStore;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.config2.StickerConfig;

import app.helpers.LocalStickerHelper;
import app.helpers.StickerWhitelist;

import org.json.JSONArray;
import org.json.JSONObject;

import app.service.ServiceLocator;

import app.analytics.EventReporter;

import za.ConfigFetchTask;
import logging.Logger;

import app.api.OnlinePackApi;

import analytics.Analytics;

/**
 * Every member is static, so the lists below are shared by all callers and by the background
 * threads the class starts.
 */
public class UgcPackHelper {

    /**
     * In-memory copies of the "upload_packs", "upload_private_packs" and "download_packs" sets;
     * refreshPackCache fills them and getPackState reads them.
     */
    private static final List<String> uploadPacks = new ArrayList<>();
    private static final List<String> uploadPrivatePacks = new ArrayList<>();
    private static final List<String> downloadPacks = new ArrayList<>();
    /**
     * Subset of downloadPacks that StickerWhitelist accepts; only refreshInstalledPacks changes
     * it, and refreshPackCache never clears it.
     */
    private static final List<String> installedDownloadPacks = new ArrayList<>();
    /**
     * Guards the one-time load in refreshPackCache; volatile so the unsynchronized check there
     * sees writes made inside the lock.
     */
    private static volatile boolean listsLoaded = false;

    /**
     * Download result; onError receives 100 for an exception, 200 for a missing URL or failed
     * fetch, 300 for an unzip failure, 400 for a missing or empty config and 500 when the insert
     * fails.
     */
    public interface PackCallback{
        void onSuccess(StickerPack pack);
        void onError(int code);
    }

    /**
     * Export/upload result; onError receives 100 when export throws, 200 when the zip transfer
     * fails and 300 when the server upload fails.
     */
    public interface ExportCallback{
        void onSuccess(OnlineStickerPack pack);
        void onError(int code);
    }

    /**
     * Upserts the pack into the "ugc_packs" JSON under "sticker_packs", matched by identifier; a
     * match is replaced in its original position and a new pack is appended at the end.
     */
    public static void saveToUgcPacks(StickerPack pack) {
        String res = KeyValueStore.getInstance().getString("ugc_packs");
        try {
            JSONObject json;
            // Nothing stored yet, so start from an empty {"sticker_packs": []} document, the same
            // shape ensureUgcPacks seeds.
            if (StringUtils.isEmpty(res)) {
                json = new JSONObject();
                json.put("sticker_packs", new JSONArray());
            } else {
                json = new JSONObject(res);
            }
            JSONArray packsArray = json.getJSONArray("sticker_packs");
            JSONArray selectedArray = new JSONArray();
            boolean exists = false;
            // Rebuilds the array instead of editing it in place; every entry whose identifier
            // matches is replaced with the new JSON, so duplicates stay duplicated but all get the
            // new content.
            for (int i = 0; i < packsArray.length(); i++) {
                if (TextUtils.equals(pack.getIdentifier(), packsArray.getJSONObject(i).getString("identifier"))) {
                    selectedArray.put(pack.toJson());
                    exists = true;
                } else {
                    selectedArray.put(packsArray.getJSONObject(i));
                }
            }
            // Example: stored ids [a, b] and pack c gives [a, b, c]; pack b gives [a, b'] with b'
            // in second place.
            if (!exists) {
                selectedArray.put(pack.toJson());
            }
            json.put("sticker_packs", selectedArray);
            KeyValueStore.getInstance().putString("ugc_packs", json.toString());
        } catch (Exception e) {
            Logger.error("UGCPackHelper", e);
        }
    }

    /**
     * Drops the entry whose identifier equals id from "ugc_packs" and, when pack is given, updates
     * the sticker-usage and download keys for it; returns false only when parsing or writing
     * throws.
     */
    public static boolean removeUgcPack(StickerPack pack, String id) {
        String res = KeyValueStore.getInstance().getString("ugc_packs");
        try {
            // With no stored string, constructing the JSONObject throws, and the catch below
            // returns false.
            JSONObject json = new JSONObject(res);
            JSONArray packsArray = json.getJSONArray("sticker_packs");
            JSONArray selectedArray = new JSONArray();
            for (int i = 0; i < packsArray.length(); i++) {
                // Matching entries are left out of selectedArray, which is how they are removed.
                if (TextUtils.equals(id, packsArray.getJSONObject(i).getString("identifier"))) {
                    if (pack != null) {
                        List<String> unUsedStickers = new ArrayList<>();
                        for (Sticker sticker : pack.getStickers()) {
                            int userCount = KeyValueStore.getInstance().getInt("used_" + sticker.getImageFileName());
                            if (userCount <= 0) {
                                unUsedStickers.add(sticker.getImageFileName());
                            }
                        }
                        KeyValueStore.getInstance().updateSet("used_stickers", unUsedStickers.toArray());
                    }
                } else {
                    selectedArray.put(packsArray.getJSONObject(i));
                }
            }
            json.put("sticker_packs", selectedArray);
            KeyValueStore.getInstance().putString("ugc_packs", json.toString());
            // Uses pack.getIdentifier(), not id, for the download keys; it updates the
            // "download_packs" set, deletes the stored author info and drops the id from the
            // in-memory downloadPacks list so getPackState stops reporting it as downloaded before
            // the next refresh.
            if (pack != null && !TextUtils.isEmpty(pack.getIdentifier())) {
                KeyValueStore.getInstance().updateSet("download_packs", pack.getIdentifier());
                KeyValueStore.getInstance().remove("online_pack_user_" + pack.getIdentifier());
                downloadPacks.remove(pack.getIdentifier());
            }
            return true;
        } catch (Exception e) {
            Logger.error("UGCPackHelper", e);
            return false;
        }
    }

    /**
     * Entry point for installing an online pack; preset packs are read from a local folder on a
     * background thread, others are downloaded as a zip first. Either way installDownloadedPack
     * does the install and calls back exactly once per path shown.
     */
    public static void downloadPack(OnlineStickerPack onlinePack, @NonNull final PackCallback callback) {
        // A null pack or empty download URL is reported as 200 before any timer or thread starts.
        if (onlinePack == null || TextUtils.isEmpty(onlinePack.getDownloadUrl())) {
            callback.onError(200);
            return;
        }

        // Timer shared by every analytics event below; elapsedNanos() / 1000000 turns nanoseconds
        // into milliseconds, e.g. 2,500,000,000 ns becomes 2500 ms.
        final ConfigFetchTask timer = new ConfigFetchTask();
        timer.start();

        String urlStr = onlinePack.getUrl();
        Logger.info("UGCPackHelper", "downloadPack: url=" + urlStr + "; \nsignedUrl=" + onlinePack.getSignedUrl());
        // Preset packs skip the network; runDownload installs them from PresetPackHelper's path.
        if (PresetPackHelper.isPresetPack(onlinePack)) {
            ThreadUtils.runInBackground(() -> runDownload(onlinePack, callback, timer));
        } else {
            // Callback for the zip fetch; its onDownloaded and onError are the only places this
            // path reports back.
            ZipDownloader.ZipCallback zipCb = new ZipDownloader.ZipCallback() {
                @Override
                public void onDownloaded(String zipPath) {
                    try {
                        Logger.info("UGCPackHelper", "success " + zipPath);
                        // Zips are unpacked into stickers/import under FileUtils.rootDir, and
                        // installDownloadedPack then expects a folder named after the pack
                        // identifier inside it.
                        String importDir = FileUtils.rootDir + File.separator + "stickers/import";
                        // A copy of the zip is kept under packs/share before unzipping;
                        // copyToShareDir swallows its own failures, so this step never stops the
                        // install.
                        copyToShareDir(zipPath, onlinePack.getIdentifier());
                        boolean success = FileUtils.unzip(importDir, zipPath);
                        if (!success) {
                            Logger.info("UGCPackHelper", "failed : UNZIP_ERROR");
                            Analytics.logEvent(
                                    "Base_Download_Failed",
                                    EventReporter.newBuilder()
                                            .put("time", EventReporter.formatSecondsShort(timer.elapsedNanos() / 1000000L))
                                            .put("reason", "UNZIP")
                                            .put("source", onlinePack.getExtras().getStringExtra("source"))
                                            .build()
                            );
                            // Code 300 marks an unzip failure, separate from 200 for a failed
                            // fetch.
                            callback.onError(300);
                            return;
                        }
                        // Any exception from here on, including a bad identifier, reaches the
                        // catch and is reported as 100 with its message as the analytics reason.
                        UgcPackHelper.installDownloadedPack(importDir, onlinePack, callback, timer);
                    } catch (Exception e) {
                        Logger.error("UGCPackHelper", e);
                        callback.onError(100);
                        Analytics.logEvent(
                                "Base_Download_Failed",
                                EventReporter.newBuilder()
                                        .put("time", EventReporter.formatSecondsShort(timer.elapsedNanos() / 1000000L))
                                        .put("reason", e.getMessage())
                                        .put("source", onlinePack.getExtras().getStringExtra("source"))
                                        .build()
                        );
                    }
                }

                @Override
                public void onError(int errorCode, String msg) {
                    // Fetch failures map to 200 whatever errorCode the downloader gives.
                    callback.onError(200);
                    Analytics.logEvent(
                            "Base_Download_Failed",
                            EventReporter.newBuilder()
                                    .put("time", EventReporter.formatSecondsShort(timer.elapsedNanos() / 1000000L))
                                    .put("reason", "TOP_DOWNLOAD")
                                    .put("source", onlinePack.getExtras().getStringExtra("source"))
                                    .build()
                    );
                }
            };
            ZipDownloader.downloadAsync(urlStr, zipCb);
        }
    }

    /**
     * Installs the folder importDir/<identifier>: counts sticker kinds, copies every file through
     * the right converter, then builds the pack from the first object of the JSON config and
     * inserts it; throws when the identifier would resolve outside importDir.
     */
    private static void installDownloadedPack(String importDir, OnlineStickerPack onlinePack, @NonNull PackCallback callback, ConfigFetchTask timer) throws Exception {
        String source = importDir + "/" + onlinePack.getIdentifier();
        // Blocks identifiers such as "../x" that canonicalize outside importDir; an empty
        // identifier resolves to importDir itself and is rejected as well.
        if (!isInsideDir(new File(importDir), new File(source))) {
            throw new Exception("invalid pack identifier: " + onlinePack.getIdentifier());
        }
        CacheKeyBuilder rootKey = CacheKeyBuilder.fromPath(source);
        CacheKeyBuilder[] srcFiles = rootKey.listEntries();
        int aStickerCount = 0;
        int sStickerCount = 0;
        // First pass only counts .webp files as animated or static, so the second pass can choose
        // one conversion for the whole pack before copying anything.
        for (CacheKeyBuilder src : srcFiles) {
            if (StringUtils.endsWith(src.getName(), ".webp")) {
                if (BitmapUtils.isAnimatedPath(src.getPath())) {
                    aStickerCount++;
                } else {
                    sStickerCount++;
                }
            }
        }
        String info = null;
        boolean aStickerPack = false;
        JSONArray obj = null;
        // Second pass: the config, the optional stickers_ext file and the stickers are read by
        // name; every other file, such as the tray image, is saved as is.
        for (CacheKeyBuilder srcFile : srcFiles) {
            // Any name ending in "json" is parsed as the config array; if several match, the last
            // one read wins.
            if (StringUtils.endsWith(srcFile.getName(), "json")) {
                String config = FileCopier.readText(srcFile);
                Logger.info("UGCPackHelper", "config=" + config);
                obj = new JSONArray(config);
            } else if (StringUtils.equalsValue(srcFile.getName(), "stickers_ext")) {
                try {
                    info = FileCopier.readText(srcFile);
                } catch (Throwable ignored) {// info can be null or not exist
                }
            } else if (StringUtils.endsWith(srcFile.getName(), ".webp")) {
                // The counts, not the current file, pick the branch: with both kinds present,
                // copyAnimatedSticker decides per file; with only animated, each file is
                // decrypted; with only static, each is re-encoded as WebP.
                if (aStickerCount > 0 && sStickerCount > 0) {
                    //can not exist both
                    UgcPackHelper.copyAnimatedSticker(srcFile);
                } else if (aStickerCount > 0) {
                    //pure animated sticker
                    UgcPackHelper.decryptAndCopySticker(srcFile);
                } else if (sStickerCount > 0) {
                    //pure static sticker
                    UgcPackHelper.copyStickerAsWebp(srcFile);
                    // Static-only packs skip the flag below, so aStickerPack stays false for them.
                    continue;
                } else {
                    continue;
                }
                // Reached only from the mixed or pure-animated branches, which marks the pack as
                // animated.
                aStickerPack = true;
            } else {// file &tray
                // Tray and other non-sticker files are saved under their own names with no
                // conversion.
                FileUtils.saveStream(srcFile.getName(), srcFile.openStream());
            }
        }
//      保存成功
        if (obj != null && obj.length() >= 1) {
            // The animated flag worked out from the files overrides whatever the config says
            // before the pack is built from it.
            obj.optJSONObject(0).put("animated_sticker_pack", aStickerPack);
            StickerPack pack = StickerPack.fromJson(obj.optJSONObject(0));
            pack.setName(onlinePack.getName());
            // Publisher is set to the default string for the insert, then replaced by the author's
            // name once the insert succeeds.
            pack.setPublisher(AppContext.getContext().getString(R.string.default_publisher));
            // A null result from PackRepository.insert counts as failure and is reported as 500.
            if (PackRepository.insert(AppContext.getContext(), pack) != null) {
                Logger.info("UGCPackHelper", "success: " + rootKey.getPath());
                List<StickerExt> stickerExts = JsonModelParser.createModels(info, StickerExt.class);
                if (!stickerExts.isEmpty()) {
                    for (StickerExt item : stickerExts) {
                        if (!TextUtils.isEmpty(item.getFileName()) && !TextUtils.isEmpty(item.getInfo()) &&
                                !KeyValueStore.getInstance().hasKey("info_" + item.getFileName())) {
                            KeyValueStore.getInstance().putString("info_" + item.getFileName(), item.getInfo());
                        }
                    }
                }
                // These changes are made after the insert; applyPackName later calls
                // PackRepository.save on this same object.
                pack.setPublisher(onlinePack.getAuthorInfo().getName());
                pack.setTotalSize(onlinePack.getTotalSize());
                // The pack is added to both "download_packs" and "upload_packs", and
                // refreshPackCache(true) below reloads the static lists from those sets.
                KeyValueStore.getInstance().addToSet("download_packs", onlinePack.getIdentifier());
                KeyValueStore.getInstance().addToSet("upload_packs", onlinePack.getIdentifier());
                KeyValueStore.getInstance().putString("online_pack_user_" + onlinePack.getIdentifier(),
                        JsonModelParser.model2Json(new OnlineUserInfo(onlinePack.getAuthorInfo().getId(), onlinePack.getAuthorInfo().getName(), onlinePack.getAuthorInfo().getAvartar())));
                // Cache is reloaded before onSuccess so a getPackState call made from the callback
                // sees the new state.
                UgcPackHelper.refreshPackCache(true);
                callback.onSuccess(pack);
                // Expiry for the daily download counter: setHours(24) rolls over to 00 o'clock the
                // next day, and minutes and seconds go to 59. Example: called at 10:00:00, the
                // target is 00:59:59 tomorrow and time is about 14 h 59 min 59 s.
                Date date = new Date(System.currentTimeMillis());
                date.setHours(24);
                date.setMinutes(59);
                date.setSeconds(59);
                long time = date.getTime() - System.currentTimeMillis();
                // Stores the value of getCount("download_count") back under "download_count" with
                // that expiry in milliseconds.
                KeyValueStore.getInstance().putWithExpiry("download_count", time, KeyValueStore.getInstance().getCount("download_count"));
                ServiceLocator.get(StickerConfig.class).refresh();
                // Classifying the source is optional; any failure leaves it null for the server
                // call.
                String source_for_download = null;
                try {
                    source_for_download = SourceClassifier.classify(onlinePack.getExtras().getStringExtra("source"));
                }catch (Throwable ignored){}
                // Tells the server about the download, with the classified source as the channel.
                OnlinePackApi.operatePackWithChannel(onlinePack.getIdentifier(), OnlinePackApi.PackOperation.DOWNLOAD, source_for_download);
                // The unpacked folder is deleted once the pack is stored.
                FileUtils.deleteFile(rootKey.getPath());

                // The online name wins over the config name unless it is empty; the pack is then
                // saved again.
                applyPackName(onlinePack, pack);
                Analytics.logEvent(
                        "Base_Download_SUCC", //分场景统计下载成功事件
                        EventReporter.newBuilder()
                                .put("time", EventReporter.formatSecondsShort(timer.elapsedNanos() / 1000000L))
                                .put("source", onlinePack.getExtras().getStringExtra("source"))
                                .build()
                );
                return;
            } else {
                // Insert failed: code 500, the unpacked folder is removed and the reason is logged
                // as INSERT.
                Logger.info("UGCPackHelper", "failed : INSERT_ERROR 1");
                callback.onError(500);
                FileUtils.deleteFile(rootKey.getPath());
                Analytics.logEvent(
                        "Base_Download_Failed",
                        EventReporter.newBuilder()
                                .put("time", EventReporter.formatSecondsShort(timer.elapsedNanos() / 1000000L))
                                .put("reason", "INSERT")
                                .put("source", onlinePack.getExtras().getStringExtra("source"))
                                .build()
                );
                return;
            }
        }
//      保存失败
        Logger.info("UGCPackHelper", "failed : PARSE_ERROR");
        // Reached when no config was found or it held no objects; the unpacked folder is still
        // removed.
        callback.onError(400);
        FileUtils.deleteFile(rootKey.getPath());
        Analytics.logEvent(
                "Base_Download_Failed",
                EventReporter.newBuilder()
                        .put("time", EventReporter.formatSecondsShort(timer.elapsedNanos() / 1000000L))
                        .put("reason", "PARSE")
                        .put("source", onlinePack.getExtras().getStringExtra("source"))
                        .build()
        );
    }

    /**
     * Reads the whole entry, passes it to ByteUtils.decrypt with the cache directory path, and
     * saves a non-null result under the entry's name; any failure is swallowed and the sticker is
     * not copied.
     */
    private static void decryptAndCopySticker(CacheKeyBuilder sticker) {

        try {
            // The buffer is sized from available() on one stream and filled from a second, newly
            // opened stream.
            byte[] buf = new byte[sticker.openStream().available()];
            sticker.openStream().read(buf);
            byte[] decrypt = ByteUtils.decrypt(AppContext.getContext().getCacheDir().getAbsolutePath(), buf);
            if (decrypt != null) {
                FileUtils.saveStream(sticker.getName(), new ByteArrayInputStream(decrypt));
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Sets the pack's name to the online name when that is non-empty, otherwise keeps its own,
     * then saves the pack; does nothing when either argument is null.
     */
    private static void applyPackName(OnlineStickerPack onlinePack, StickerPack pack) {
        if (null != onlinePack && pack != null) {
            String packName = pack.getName();
            if (!StringUtils.isEmpty(onlinePack.getName())) {
                packName = onlinePack.getName();
            }
            pack.setName(packName);// fix pack name when download
            PackRepository.save(AppContext.getContext(), pack);
            Logger.info("UGCPackHelper", "target packName = " + packName);
        }
    }

    /**
     * Decodes the entry to a bitmap, normalizes it and writes it back as WebP at quality 100 under
     * the same name; on any failure it copies the raw bytes instead.
     */
    private static void copyStickerAsWebp(CacheKeyBuilder sticker) {
        Bitmap bitmap = null;
        ByteArrayOutputStream os = null;
        try {
            bitmap = BitmapFactory.decodeStream(sticker.openStream());
            bitmap = BitmapUtils.normalize(bitmap);
            os = new ByteArrayOutputStream();
            // Quality 100 is passed as a float to BitmapUtils.compressWebp.
            BitmapUtils.compressWebp(bitmap, os, 100f);
            FileUtils.writeBytes(sticker.getName(), os.toByteArray());
            Logger.info("UGCPackHelper", "copy sticker=" + sticker.getName());
        } catch (Throwable e) {
            // Fallback copies the original stream unchanged; a failure here too is ignored, and
            // the sticker is left uncopied.
            try {
                FileUtils.saveStream(sticker.getName(), sticker.openStream());
                Logger.warn("UGCPackHelper", "copy sticker: " + sticker.getName(), e);
            } catch (Throwable ignored) {
            }
        } finally {
            // Runs on both the success and the failure path, so the bitmap is recycled and the
            // buffer closed either way.
            DpUtils.closeQuietly(os);
            BitmapUtils.recycle(bitmap);
        }
    }

    /**
     * Used when a pack holds both kinds: animated entries are decrypted, static ones are converted
     * with ByteUtils.convertWebp, and a bundled anim_empty_sticker.webp asset is written when
     * conversion returns null.
     */
    private static void copyAnimatedSticker(CacheKeyBuilder sticker) {
        InputStream is = null;
        InputStream is2 = null;
        try {
            // Checks this file on its own, unlike the pack-wide counts the caller used to choose
            // this method.
            if (BitmapUtils.isAnimatedPath(sticker.getPath())) {
                UgcPackHelper.decryptAndCopySticker(sticker);
                return;
            }
            is2 = sticker.openStream();
            byte[] data = new byte[is2.available()];
            is2.read(data);
            // Converts a static image into the format the animated pack needs; a null result
            // triggers the asset below.
            data = ByteUtils.convertWebp(data);
            // The placeholder asset is written under the original sticker's name, so the pack
            // keeps the same file list.
            if (data == null) {
                is = AppContext.getContext().getAssets().open("stickers/anim_empty_sticker.webp");
                data = new byte[is.available()];
                is.read(data);
            }
            FileUtils.writeBytes(sticker.getName(), data);
        } catch (Throwable ignored) {
        } finally {
            DpUtils.closeQuietly(is2);
            DpUtils.closeQuietly(is);
        }
    }

    /**
     * Copies the downloaded zip to packs/share/<identifier>.zip under FileUtils.rootDir, replacing
     * any earlier copy; every error is logged or swallowed.
     */
    private static void copyToShareDir(String filePathOld, String identifier) {
        try {
            String filePathNew = FileUtils.rootDir + File.separator + "packs/share/";
            File fileNew = new File(filePathNew);
            if (!fileNew.exists()) {
                fileNew.mkdirs();
            }
            File fileOld = new File(filePathOld);
            Logger.info("UGCPackHelper", "copyFileToExt from " + fileOld.getAbsolutePath() + " to " + filePathNew);
            // An identifier that escapes the share folder, such as "../x", is logged and skipped.
            File target = new File(filePathNew, identifier + ".zip");
            if (!isInsideDir(fileNew, target)) {
                Logger.info("UGCPackHelper", "copyFileToExt skipped, invalid identifier: " + identifier);
                return;
            }
            // An old copy is deleted first, so the check below only copies when that delete
            // succeeded.
            if (target.exists()) {
                target.delete();
            }
            if (fileOld.exists() && !target.exists()) {
                try {
                    FileInputStream inputStream = new FileInputStream(fileOld);
                    BufferedInputStream bf = new BufferedInputStream(inputStream);
                    FileOutputStream outputStream = new FileOutputStream(target);
                    int len = -1;
                    // Copies in 1 KB chunks until read returns -1.
                    byte[] buf = new byte[1024];
                    while ((len = bf.read(buf)) != -1) {
                        outputStream.write(buf, 0, len);
                    }
                    outputStream.flush();
                } catch (Exception e) {
                    Logger.error("UGCPackHelper", e);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * True when file's canonical path lies strictly under dir's; both paths go through
     * getCanonicalPath, so ".." and symbolic links are resolved first.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        // The trailing separator stops sibling folders from matching: for base /r/import,
        // /r/import2/x fails, /r/import/x passes and /r/import itself fails.
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Same as getOnlinePackUser with no pack name, so a fallback uses the current user's name.
     */
    public static OnlineUserInfo getOnlineUserInfo(String identifier) {
        return getOnlinePackUser(identifier, null);
    }

    /**
     * Returns the author stored for a downloaded pack under "online_pack_user_<identifier>";
     * without a stored record it builds one from the current user's id and photo URL, named
     * packName or, when that is empty, the user's name.
     */
    public static OnlineUserInfo getOnlinePackUser(String identifier, String packName) {
        OnlineUserInfo onlineUserInfo = JsonModelParser.createModel(KeyValueStore.getInstance().getString("online_pack_user_" + identifier), OnlineUserInfo.class);
        // A missing or unparseable stored value gives null here, and the current user is used
        // instead.
        if (onlineUserInfo == null) {
            if (StringUtils.isEmpty(packName)) {
                packName = UserCenter.getInstance().getCurrentUser().getName();
            }
            onlineUserInfo = new OnlineUserInfo(UserCenter.getInstance().getCurrentUser().getId(), packName, UserCenter.getInstance().getPhotoUrl());
        }
        return onlineUserInfo;
    }

    /**
     * Returns (uploaded, downloaded, uploaded privately) flags for the identifier from the static
     * lists; loads them first if they have not been loaded yet.
     */
    public static PackState<Boolean, Boolean, Boolean> getPackState(String identifier) {
        refreshPackCache(false);
        return new PackState<>(uploadPacks.contains(identifier), downloadPacks.contains(identifier), uploadPrivatePacks.contains(identifier));
    }

    /**
     * 下载上传的pack id从本地sp缓存来
     */
    public static void refreshPackCache(boolean clearCache) {
        // Reloads only on the first call or when clearCache is true; the double check happens
        // inside the lock so two first callers do not both append.
        if (!listsLoaded || clearCache) {
            synchronized (UgcPackHelper.class) {
                // Without clearCache the lists are assumed empty; if a clearing reload already
                // ran, listsLoaded is true and this block is skipped.
                if (clearCache) {
                    uploadPacks.clear();
                    uploadPrivatePacks.clear();
                    downloadPacks.clear();
                    listsLoaded = false;
                }
                // Each KeyValueStore set is appended to its list as a whole; values are not
                // checked for duplicates.
                uploadPacks.addAll(Arrays.asList(KeyValueStore.getInstance().getStringArray("upload_packs")));
                uploadPrivatePacks.addAll(Arrays.asList(KeyValueStore.getInstance().getStringArray("upload_private_packs")));
                downloadPacks.addAll(Arrays.asList(KeyValueStore.getInstance().getStringArray("download_packs")));
                listsLoaded = true;
                // The installed list is rebuilt off the calling thread, so it may lag behind
                // downloadPacks for a short time.
                ThreadUtils.runInBackground(() -> {
                    UgcPackHelper.refreshInstalledPacks();
                });
            }
        }
    }

    /**
     * Walks downloadPacks and adds whitelisted ids to installedDownloadPacks, skipping ids already
     * there, and removes the rest; ids that have left downloadPacks are not removed from it.
     */
    public static synchronized void refreshInstalledPacks() {
        for (String packId : downloadPacks) {
            if (StickerWhitelist.isWhitelisted(AppContext.getContext(), packId)) {
                if (!installedDownloadPacks.contains(packId)) {
                    installedDownloadPacks.add(packId);
                }
            } else {
                installedDownloadPacks.remove(packId);
            }
        }
    }

    /**
     * Records an operation on a pack in the "<operation value>_pack_ids" set; DOWNLOAD and OTHER
     * are not recorded. Returns false only when a LIKE is sent for a pack already in the like set.
     */
    public static boolean markPackUsage(String identifier, int status) {
        OnlinePackApi.PackOperation operation = OnlinePackApi.PackOperation.fromCode(status);
        // DOWNLOAD and OTHER fall through to true without touching storage.
        if (operation != OnlinePackApi.PackOperation.DOWNLOAD && operation != OnlinePackApi.PackOperation.OTHER) {
            // For an id already in the set, only LIKE acts: updateSet is called and false is
            // returned. Example: the first LIKE of p1 adds it and returns true, the second returns
            // false.
            if (Arrays.asList(KeyValueStore.getInstance().getStringArray(operation.getValue() + "_pack_ids")).contains(identifier)) {
                if (operation == OnlinePackApi.PackOperation.LIKE) {
                    KeyValueStore.getInstance().updateSet(operation.getValue() + "_pack_ids", identifier);
                    return false;
                }
            } else {
                // Any recorded operation adds an id that is not yet in its set.
                KeyValueStore.getInstance().addToSet(operation.getValue() + "_pack_ids", identifier);
            }
        }
        return true;
    }

    /**
     * Reports whether the identifier is in the set for that operation code; DOWNLOAD and OTHER
     * always give false because they are never recorded.
     */
    public static boolean isPackInType(String identifier, int operationCode) {
        OnlinePackApi.PackOperation operation = OnlinePackApi.PackOperation.fromCode(operationCode);
        if (operation != OnlinePackApi.PackOperation.DOWNLOAD && operation != OnlinePackApi.PackOperation.OTHER) {
            List<String> ids = Arrays.asList(KeyValueStore.getInstance().getStringArray(operation.getValue() + "_pack_ids"));
            return ids.contains(identifier);
        } else {
            return false;
        }
    }

    /**
     * 标记为上传内容
     * 上传作为私有数据保存在应用中的
     */
    public static void markPrivateUploadPack(String identifier) {
        // Uses the key "private_upload_packs", which is separate from the "upload_private_packs"
        // set that refreshPackCache and uploadPack use.
        KeyValueStore.getInstance().addToSet("private_upload_packs", identifier);
    }

    /**
     * Reads the "private_upload_packs" set directly from storage on every call, not from the
     * static lists.
     */
    public static boolean isPrivateUploadPack(String identifier) {
        List<String> ids = Arrays.asList(KeyValueStore.getInstance().getStringArray("private_upload_packs"));
        return ids.contains(identifier);
    }

    /**
     * Background install for preset packs; any exception is reported as 100 with the message as
     * the analytics reason.
     */
    private static void runDownload(OnlineStickerPack onlinePack, PackCallback callback, ConfigFetchTask timer) {
        try {
            // Preset packs are installed straight from the preset folder, with no download or
            // unzip step.
            String presetPath = PresetPackHelper.getPackPresetPath();
            UgcPackHelper.installDownloadedPack(presetPath, onlinePack, callback, timer);
        } catch (Exception e) {
            Logger.error("UGCPackHelper", e);
            callback.onError(100);
            Analytics.logEvent(
                    "Base_Download_Failed",
                    EventReporter.newBuilder()
                            .put("time", EventReporter.formatSecondsShort(timer.elapsedNanos() / 1000000L))
                            .put("reason", e.getMessage())
                            .put("source", onlinePack.getExtras().getStringExtra("source"))
                            .build()
            );
        }
    }

    /**
     * Builds the export zip and starts the upload: deduplicates "wa_" packs by image hash, checks
     * the tray, preset count, empty placeholders and sticker kinds, writes the files and zip, then
     * calls uploadPack. Any check that fails throws and is reported as 100.
     */
    public static void exportPack(StickerPack stickerPack, boolean isPrivate, @NonNull ExportCallback callback) {
        // Only packs whose id starts with "wa_" get the dHash dedup and are exempt from the
        // three-sticker minimum below.
        boolean onlyDHash = stickerPack.getIdentifier().startsWith("wa_");
        if (onlyDHash) {
            Set<String> kvs = new HashSet<>();
            //add to kvs-> String kv
            //compare kv to each hasStrings
            //nothing found
            //add kv to  kvs
            //wipe sticker
            List<Sticker> toRemoveList = new ArrayList<>();
            for (Sticker itemSticker : stickerPack.getStickers()) {
                File imageFile = null;
                String imageFileName = itemSticker.getImageFileName();
                // A file name holding "sdcard" or the external storage path is taken as an
                // absolute path; anything else is resolved against the app's files directory.
                boolean hasLegacyStorage = StringUtils.containsAny(imageFileName, "sdcard", Environment.getExternalStorageDirectory().toString());

                if (hasLegacyStorage) {
                    //external file:full path
                    imageFile = new File(imageFileName);
                } else {
                    //internal file:relative path
                    imageFile = new File(AppContext.getContext().getFilesDir(), imageFileName);
                }
                Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                // Stickers that fail to decode or give an empty hash are kept and never counted as
                // duplicates.
                if (bitmap == null) continue;
                String hashD = ImageHash.dHash(bitmap);
                Logger.info("UGCPackHelper", "dHash -> " + hashD);
                if (TextUtils.isEmpty(hashD)) {
                    continue;
                }
                // The first sticker with a given dHash is kept and every later one with the same
                // hash is removed. Example: hashes [h1, h2, h1] remove only the third.
                if (kvs.contains(hashD)) {
                    toRemoveList.add(itemSticker);
                } else {
                    kvs.add(hashD);
                }
            }
            Logger.info("UGCPackHelper", "remove -> " + toRemoveList.size());
            // Removal acts on the pack's own sticker list, so the caller's pack object changes
            // too.
            stickerPack.getStickers().removeAll(toRemoveList);
        }
        Logger.info("UGCPackHelper", "size -> " + stickerPack.getStickers().size());
        String packIdentifier = stickerPack.getIdentifier();
        Logger.info("UGCPackHelper", "id   -> " + packIdentifier);
        // Files go to stickers/export/<identifier> and are zipped to a sibling .zip with the same
        // name.
        String exportDir = FileUtils.rootDir + File.separator + "stickers/export/" + packIdentifier;
        String zipPath = FileUtils.rootDir + File.separator + "stickers/export/" + packIdentifier + ".zip";
        FileUtils.createDirs(exportDir);
        JSONArray array = new JSONArray();
        List<StickerExt> stickerExts = new ArrayList<>();
        try {
            // Ids starting with "box_mix_" are rejected before any file work.
            if (StringUtils.startsWith(stickerPack.getIdentifier(), "box_mix_")) {
                throw new Exception("save error pack=" + stickerPack.getName() + "; try to upload smart pack");
            }
            //check tray
            if (StringUtils.isEmpty(stickerPack.getTrayImageFile())) {
                //get thumbnail
                String thumbnail = stickerPack.getStickers().get(0).getImageFileName();
                // A tray is made from the first sticker; an empty pack makes get(0) throw, and
                // that is reported as 100 too.
                String trayName = LocalStickerHelper.convertStickerToPng(thumbnail);
                // The conversion must return a new non-empty name; getting back the sticker's own
                // name counts as failure.
                if (StringUtils.isEmpty(trayName) || StringUtils.equalsValue(thumbnail, trayName)) {
                    throw new Exception("save error pack=" + stickerPack.getName() + "; tray image file error");
                }
                stickerPack.setTrayImageFile(trayName);
            }
            int staticCount = 0;
            int animCount = 0;
            List<Sticker> presets = new ArrayList<>();
            for (Sticker sticker : stickerPack.getStickers()) {
                String imageFileName = sticker.getImageFileName();
                // Stickers whose file name contains "brand_preset" are collected here and removed
                // after this loop.
                if (StringUtils.containsAny(sticker.getImageFileName(), "brand_preset")) {
                    presets.add(sticker);
                }
                File imageFile = null;
                boolean hasLegacyStorage = StringUtils.containsAny(imageFileName, "sdcard", Environment.getExternalStorageDirectory().toString());

                if (hasLegacyStorage) {
                    //external file:full path
                    imageFile = new File(imageFileName);
                } else {
                    //internal file:relative path
                    imageFile = new File(AppContext.getContext().getFilesDir(), imageFileName);
                }
                // Kinds are counted before presets are removed, so presets count toward the mixed
                // check too.
                if (BitmapUtils.isAnimatedFile(imageFile)) {
                    animCount++;
                } else {
                    staticCount++;
                }
            }
            if (!CollectionUtils.isEmpty(presets)) {
                // At least three stickers must remain after presets are removed, unless this is a
                // "wa_" pack. Example: 5 stickers with 3 presets leaves 2 and throws.
                if (stickerPack.getStickers().size() - presets.size() < 3 && !onlyDHash) {
                    throw new Exception("save error pack=" + stickerPack.getName() + "; stickers count <3");
                }
                stickerPack.getStickers().removeAll(presets);
            }
            // For every remaining sticker: rejects placeholders, applies the pack-wide kind rule
            // and copies the file into the export folder.
            for (Sticker sticker : stickerPack.getStickers()) {
                String imageFileName = sticker.getImageFileName();
                if (imageFileName.contains("empty_sticker")) {
                    throw new Exception("save error pack=" + stickerPack.getName() + "; detect empty sticker");
                }
                // The same counts are checked on each pass: mixed kinds throw, a single kind sets
                // the animated flag, and zero counts throw.
                if (animCount > 0 && staticCount > 0) {
                    stickerPack.setAnimatedStickerPack(true);
                    //can not only have animated sticker or sticker sticker
                    throw new Exception("save error pack=" + stickerPack.getName() + " can not mix anim and sticker sticker");
                } else if (animCount > 0 && staticCount == 0) {
                    stickerPack.setAnimatedStickerPack(true);
                } else if (staticCount > 0 && animCount == 0) {
                    stickerPack.setAnimatedStickerPack(false);
                } else {
                    throw new Exception("save error pack=" + stickerPack.getName());
                }
                // An empty path back from copyFile means the copy failed; the check below throws
                // after the info entry is built.
                String relPath = FileUtils.copyFile(imageFileName, exportDir + "/" + sticker.getImageFileName());
                // Usage text is the file name with ".webp" removed, e.g. "s1.webp" gives "s1".
                String usage = imageFileName.replace(".webp", "");
                String info = KeyValueStore.getInstance().getString("info_" + sticker.getImageFileName());
                StickerExt ext = new StickerExt(usage, sticker.getImageFileName(), info);
                // Only stickers with stored "info_" text go into stickers_ext.
                if (!TextUtils.isEmpty(info)) stickerExts.add(ext);
                if (TextUtils.isEmpty(relPath)) {
                    throw new Exception("save error pack=" + stickerPack.getName() + "; image=" + sticker.getImageFileName());
                }
            }
            //copy tray
            FileUtils.copyFile(stickerPack.getTrayImageFile(), exportDir + "/" + stickerPack.getTrayImageFile());
            //save json config
            array.put(stickerPack.toJson());
            // contents.json holds an array with one pack object, the shape installDownloadedPack
            // reads back with optJSONObject(0).
            FileCopier.writeText(array.toString(), CacheKeyBuilder.fromPath(exportDir + "/contents.json"));
            //save stickersInfo text
            FileCopier.writeText(JsonModelParser.models2Json(stickerExts),
                    CacheKeyBuilder.fromPath(exportDir + "/stickers_ext"));
            // The folder is zipped and then deleted, so only the .zip is left for uploadPack.
            FileUtils.zipFiles(new File[]{new File(exportDir)}, zipPath);
            //delete all temp files
            FileCopier.deleteRecursively(CacheKeyBuilder.fromPath(exportDir));
            Logger.info("UGCPackHelper", "export json=" + array);
            Logger.info("UGCPackHelper", "export stickers info=" + JsonModelParser.models2Json(stickerExts));

            // Any exception thrown inside uploadPack's setup is also caught below and reported as
            // 100.
            uploadPack(stickerPack, isPrivate, callback, new Pair<>(stickerPack, zipPath));

        } catch (Exception e) {
            Logger.error("UGCPackHelper", e);
            // Every export check and file error arrives here as code 100; the partly written
            // folder is not removed on this path.
            callback.onError(100);
        }
    }

    /**
     * Sends the zip through ZipDownloader.fetchTo, then uploads the result with the zip's MD5 and
     * size; the zip is deleted after the upload call or on transfer error.
     */
    private static void uploadPack(StickerPack stickerPack, boolean isPrivate, @NonNull ExportCallback callback, Pair<StickerPack, String> packFilePair) {
        Logger.info("UGCPackHelper", "writePack2DB " + packFilePair.first);

        ConfigFetchTask timer = new ConfigFetchTask();
        timer.start();

        // Its onDownloaded starts the server upload and its onError reports 200.
        ZipDownloader.ZipCallback callback2 = new ZipDownloader.ZipCallback() {
            @Override
            public void onDownloaded(String data) {
                File file = new File(packFilePair.second);
                // The hash and size are taken from the local zip before the zip is deleted below.
                String contentHash = DpUtils.fileMd5(file);
                packFilePair.first.setTotalSize(file.length());
                // The string data from fetchTo is passed on to the server with the pack and
                // privacy flag.
                OnlinePackApi.uploadPack(data, packFilePair.first, isPrivate, contentHash, new UploadCallback<OnlineStickerPack>() {
                    @Override
                    public void onResult(boolean isRefresh, boolean hasMore, List<OnlineStickerPack> newAddedPacks) {
                        // onSuccess is called once per returned pack, and not at all if the list
                        // is empty.
                        for (OnlineStickerPack onlinePack : newAddedPacks) {
                            Logger.info("UGCPackHelper", "onSuccess: " + onlinePack.getIdentifier());
                            if (!isPrivate) {
                                KeyValueStore.getInstance().addToSet("upload_packs", onlinePack.getIdentifier());
                            } else {
                                KeyValueStore.getInstance().addToSet("upload_private_packs", onlinePack.getIdentifier());
                            }
                            // The cache is reloaded right after the id is stored, so getPackState
                            // sees it inside onSuccess.
                            UgcPackHelper.refreshPackCache(true);
                            callback.onSuccess(onlinePack);
                            Analytics.logEvent(
                                    "Base_Upload_Succ",
                                    EventReporter.newBuilder()
                                            .put("time", EventReporter.formatSecondsShort(timer.elapsedNanos() / 1000000L))
                                            .build()
                            );
                        }
                    }

                    @Override
                    public void onFailed(String reason) {
                        Logger.info("UGCPackHelper", "onFailed: " + reason);
                        // A server refusal is reported as 300.
                        callback.onError(300);
                        Analytics.logEvent(
                                "Base_Upload_Failed",
                                EventReporter.newBuilder()
                                        .put("time", EventReporter.formatSecondsShort(timer.elapsedNanos() / 1000000L))
                                        .put("reason", "write db failed")
                                        .build()
                        );
                    }
                });
                //delete all files
                FileUtils.deleteFile(packFilePair.second);
            }

            @Override
            public void onError(int errorCode, String msg) {
                Logger.info("UGCPackHelper", "failed code=" + errorCode + "; msg=" + msg);
                // A failed transfer is reported as 200 and the zip is deleted.
                callback.onError(200);
                FileUtils.deleteFile(packFilePair.second);
                Analytics.logEvent(
                        "Base_Upload_Failed",
                        EventReporter.newBuilder()
                                .put("time", EventReporter.formatSecondsShort(timer.elapsedNanos() / 1000000L))
                                .put("reason", "upload failed")
                                .build()
                );
            }
        };
        //upload all
        ZipDownloader.fetchTo(packFilePair.second, stickerPack.getIdentifier(), callback2);
    }

    /**
     * Returns a copy, so callers can't change the shared list and their list does not change when
     * it is refreshed.
     */
    public static List<String> getInstalledPacks() {
        return new ArrayList<>(installedDownloadPacks);
    }

    /**
     * Makes sure "ugc_packs" holds at least an empty {"sticker_packs": []} document, then returns
     * the stored string.
     */
    public static String ensureUgcPacks() {
        try {
            // An existing value is returned unchanged, even if it is not valid JSON.
            if (StringUtils.isEmpty(KeyValueStore.getInstance().getString("ugc_packs"))) {
                JSONObject ugcObj = new JSONObject();
                ugcObj.put("sticker_packs", new JSONArray());
                KeyValueStore.getInstance().putString("ugc_packs", ugcObj.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return KeyValueStore.getInstance().getString("ugc_packs");
    }
}
