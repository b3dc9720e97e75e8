/*
 * Tracks locally made stickers through arrays and JSON strings in the key-value store, and writes
 * sticker files to app storage. cacheLocalSticker writes a sticker file. When asked,
 * saveStickerInfo then records the file's source path and md5 and adds its name through
 * updateLocalStickerList, which keeps each name once, at the front or the end. Other keys hold
 * recently added gallery stickers, reported ids, downloaded online stickers and DIY templates. A
 * background task copies the reported list into a hidden file under stickerDir.
 */
package app.helpers;

import app.sticker.BitmapUtils;
import app.sticker.ByteUtils;
import app.sticker.FileUtils;
import text.StringUtils;
import app.sticker.UriUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.calrolin.common.utils.DpUtils;
import app.sticker.ThreadUtils;
import db.AppContext;
import cache.CacheKeyBuilder;
import bb.FileCopier;
import logging.Logger;
import storage.KeyValueStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class LocalStickerHelper {
    /**
     * Resolved once when the class loads, from the first external files directory of the app
     * context.
     */
    final static String stickerDir = ContextCompat.getExternalFilesDirs(AppContext.get(), null)[0].getAbsolutePath() + File.separator + "dratetia";
    private final static String reportFile = stickerDir + File.separator + ".report";

    /**
     * Takes the last path segment and strips "stickers/" and ".webp", so ".../stickers/abc.webp"
     * yields "abc". Any exception, such as a null segment, yields "".
     */
    public static String getStickerIdFromUri(String uri) {
        String stickerId = "";
        try {
            Uri uriApp = UriUtils.parseUri(uri);
            stickerId = uriApp.getLastPathSegment();
            stickerId = stickerId.replace("stickers/", "");
            stickerId = stickerId.replace(".webp", "");
        } catch (Exception e) {
            Logger.error("LocalStickerHelper", e);
            return "";
        }
        return stickerId;
    }

    public static boolean isLocalSticker(String stickerId) {
        return KeyValueStore.getInstance().arrayContains("LocalStickerKey", stickerId);
    }

    /**
     * 本地贴纸表情图片
     */
    public static String getEmotionEmoji(String stickerId) {
        // The result stays null when the id lacks the sticker_emotion_ prefix, when no info is
        // stored, when the JSON is unreadable, or when the emotion is not one of the four handled
        // values.
        String emoji = null;
        if (!StringUtils.startsWith(stickerId, "sticker_emotion_"))
            return emoji;

        String emotionInfo = KeyValueStore.getInstance().getString("emotion_info_" + stickerId);

        if (StringUtils.isEmpty(emotionInfo))
            return emoji;

        try {
            JSONObject obj = new JSONObject(emotionInfo);
            if (obj.has("emotion")) {
                String emotion = obj.getString("emotion");

                switch (emotion) {
                    case "angry":
                        emoji = "\uD83D\uDCA2";//anger
                        break;
                    case "happy":
                        emoji = "\uD83D\uDE00";//smile
                        break;
                    case "sad":
                        emoji = "\u2639";//sad
                        break;
                    case "love":
                        emoji = "\u2764";//heart
                        break;
                }
            }
        } catch (Throwable e) {
        }

        return emoji;
    }

    /**
     * 最近更新30条gallery贴纸
     */
    public static void addNewSticker(String hash) {
        Logger.debug("LocalStickerHelper", "insertNewSticker: " + hash);
        KeyValueStore.getInstance().appendToArray("NewStickerKey", hash);
    }

    public static List<String> getNewStickers(int howMany) {
        // Counts below one are raised to one, so at least the newest entry comes back when any
        // exist.
        if (howMany < 1) {
            howMany = 1;
        }
        // Entries are appended as they arrive, so reversing puts the newest first. With stored [a,
        // b, c] and howMany 2, the result is [c, b].
        List<String> newStickers = new ArrayList<>(Arrays.asList(KeyValueStore.getInstance().getArray("NewStickerKey")));
        Collections.reverse(newStickers);
        if (newStickers.size() > howMany) {
            return newStickers.subList(0, howMany);
        } else {
            return newStickers;
        }
    }

    public static List<String> getRecentNewStickers() {
        return getNewStickers(30);
    }

    public static boolean hasNewSticker() {
        // True when any recent entry exists or when the separate new_gallery_sticker flag is set.
        return !getRecentNewStickers().isEmpty()
                || KeyValueStore.getInstance().getBoolean("new_gallery_sticker", false);
    }

    public static void markOnlineStickersDownloaded(String frId) {
        KeyValueStore.getInstance().appendToArray("OnlineStickersDownloaded", frId);
    }

    public static void markStickerUploaded(String name) {
        KeyValueStore.getInstance().appendToArray("StickerUploaded", name);
    }

    /**
     * 是否是上报贴纸
     */
    public static Set<String> getReportStickerIds() {
        String[] reportStickers = KeyValueStore.getInstance().getArray("ReportStickers");
        String[] reportStickerIds = KeyValueStore.getInstance().getArray("report_sticker_ids");

        List<String> mergedList = new ArrayList<>();
        mergedList.addAll(Arrays.asList(reportStickers));
        mergedList.addAll(Arrays.asList(reportStickerIds));
        // reportSticker writes each id under both keys; the set drops those duplicates and does
        // not keep order.
        return new HashSet<>(mergedList);
    }

    // 记录贴纸对应的OnlineDIY模板
    public static void markOnlineDiyDownloaded(String imgMd5, String templateId) {
        // An empty template id records nothing. Otherwise the md5 is appended to the downloaded
        // list and {"templateId": ...} is stored under online_info_<md5>.
        if (StringUtils.isEmpty(templateId))
            return;

        try {
            JSONObject temlate = new JSONObject();
            temlate.put("templateId", templateId);
            KeyValueStore.getInstance().appendToArray("OnlineDIYDownloaded", imgMd5);
            KeyValueStore.getInstance().putString("online_info_" + imgMd5, temlate.toString());
        } catch (Throwable e) {
        }
    }

    public static void reportSticker(String imgMd5) {
        if (StringUtils.isEmpty(imgMd5))
            return;

        // Both arrays receive the id. Only ReportStickers is then copied to the report file,
        // through ThreadUtils.execute.
        KeyValueStore.getInstance().appendToArray("ReportStickers", imgMd5);
        // 持久化保存
        KeyValueStore.getInstance().appendToArray("report_sticker_ids", imgMd5);
        ThreadUtils.execute(LocalStickerHelper::saveReportStickers);
    }

    /**
     * Synchronized so that overlapping saves cannot interleave the delete and the write of the
     * report file. The file receives the stored string form of ReportStickers, and failures are
     * ignored.
     */
    private static synchronized void saveReportStickers() {
        try {
            String preferences = KeyValueStore.getInstance().getString("ReportStickers");
            FileCopier.delete(CacheKeyBuilder.fromPath(reportFile));
            FileCopier.writeString(preferences, CacheKeyBuilder.fromPath(reportFile));
        } catch (Throwable e) {
        }
    }

    /**
     * Returns true when the file already exists or was written, and false on any error. With
     * addToList, the info is recorded and the name registered even if the file was already cached.
     */
    public static boolean cacheLocalSticker(String path, String md5, boolean addToList) {
        Bitmap bitmap = null;
        ByteArrayOutputStream os = null;
        FileInputStream fis = null;
        try {
            // The file name depends only on md5, so the same md5 arriving from another path reuses
            // the existing file.
            String name = "sticker_wa_" + md5 + ".webp";
            if (FileUtils.exists(name)) {
                // already cached
            } else if (BitmapUtils.isAnimated(path)) {
                File file = new File(path);
                fis = new FileInputStream(file);

                // Animated images are read as raw bytes and passed through ByteUtils.encrypt, with
                // the cache directory path, before writing.
                byte[] bytes = new byte[fis.available()];
                fis.read(bytes);

                byte[] encrypted = ByteUtils.encrypt(AppContext.get().getCacheDir().getAbsolutePath(), bytes);

                FileUtils.write(name, encrypted);
            } else {
                // Still images are decoded, normalized by BitmapUtils and recompressed as WebP at
                // quality 100 before writing.
                bitmap = BitmapFactory.decodeFile(path);
                bitmap = BitmapUtils.normalize(bitmap);

                os = new ByteArrayOutputStream();
                BitmapUtils.compressToWebp(bitmap, os, 100.0F);
                byte[] encrypted = os.toByteArray();

                FileUtils.write(name, encrypted);
            }

            if (addToList) {
                saveStickerInfo(name, md5, path);
            }

            return true;
        } catch (Throwable e) {
            Logger.error("LocalStickerHelper", e);
        } finally {
            DpUtils.closeQuietly(os);
            DpUtils.closeQuietly(fis);
            BitmapUtils.recycle(bitmap);
        }

        return false;
    }

    /**
     * Stores {"wa_path": path, "md5": md5} under info_<name>. The name is added to the local list
     * even if building the JSON fails.
     */
    public static void saveStickerInfo(String name, String md5, String path) {
        try {
            JSONObject temlate = new JSONObject();
            temlate.put("wa_path", path);
            temlate.put("md5", md5);
            Logger.debug("LocalStickerHelper", "sticker info = " + temlate.toString());
            KeyValueStore.getInstance().putString("info_" + name, temlate.toString());
        } catch (Exception e) {
            Logger.error("LocalStickerHelper", e);
        }
        addLocalSticker(name);
    }

    /**
     * Decodes an app-private file, scales it to 96×96 and writes it as PNG under the same name
     * with ".webp" replaced by ".png"; for example, "empty_sticker.webp" becomes
     * "empty_sticker.png".
     */
    public static String convertStickerToPng(String stickerPath) {
        Bitmap bitmap = null;
        FileInputStream avatarFis = null;
        ByteArrayOutputStream miniIcon = null;
        FileOutputStream fos = null;
        try {
            avatarFis = AppContext.get().openFileInput(stickerPath);
            bitmap = BitmapFactory.decodeStream(avatarFis);
            bitmap = BitmapUtils.resize(bitmap, 96, 96);
            miniIcon = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, miniIcon);

            stickerPath = stickerPath.replace(".webp", ".png");
            fos = AppContext.get().openFileOutput(stickerPath, Context.MODE_PRIVATE);
            fos.write(miniIcon.toByteArray());
            return stickerPath;
        } catch (Exception e) {
            Logger.error("LocalStickerHelper", e);
        } finally {
            DpUtils.closeQuietly(avatarFis);
            BitmapUtils.recycle(bitmap);
            DpUtils.closeQuietly(miniIcon);
            DpUtils.closeQuietly(fos);
        }
        // On failure the result is the original name if the error came before the rename, or the
        // .png name if it came while writing.
        return stickerPath;
    }

    public static void updateLocalStickerList(String stickerPath, boolean isNewPack, boolean isEmptyPack) {
        List<String> stickers = new ArrayList<>();
        Collections.addAll(stickers, KeyValueStore.getInstance().getArray("LocalStickerKey"));

        // 删除原索引
        stickers.remove(stickerPath);

        // Removing the path first means a re-added path moves instead of repeating. New packs and
        // freshly opened empty packs go to the front, others to the end; for [a, b], re-adding a
        // as a plain sticker gives [b, a].
        if (isNewPack) {//新建的pack需要放在前面
            stickers.add(0, stickerPath);
        } else if (isEmptyPack) {//打开空pack时候也要放在前面
            stickers.add(0, stickerPath);
        } else {
            stickers.add(stickerPath);
        }

        KeyValueStore.getInstance().putArray("LocalStickerKey", stickers.toArray());
    }

    /**
     * Places the name at the end of the local list, moving it there if it is already present.
     */
    public static void addLocalSticker(String stickerPath) {
        updateLocalStickerList(stickerPath, false, false);
    }
}
