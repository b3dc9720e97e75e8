/*
 * Loads and creates sticker packs and marks them with state kept in other stores. loadPacks and
 * getBoxPacks read packs through PackRepository and set whitelist flags with StickerWhitelist;
 * loadPacks also marks downloaded and uploaded packs from key-value arrays. createEmptyPack saves
 * a placeholder pack and records it in download_packs and LocalPackRepository. copyDefaultStickers
 * copies bundled asset stickers into app storage once per configured retry count, registering some
 * of them in LocalStickerHelper's list.
 */
package app.helpers;

import app.sticker.FileUtils;
import text.StringUtils;

import android.net.Uri;

import app.config2.StickerConfig;
import app.sticker3.UgcPackHelper;
import com.calrolin.common.utils.DpUtils;
import app.sticker.ThreadUtils;
import com.bratelio.sticker.moudle.main.mine.v3.data.pack.MineLocalPack;
import com.bratelio.sticker.pack.PackRepository;
import com.bratelio.sticker.pack.PackStore;
import com.bratelio.sticker.pojo.OnlineUserInfo;
import com.bratelio.sticker.pojo.Sticker;
import com.bratelio.sticker.pojo.StickerPack;
import data.local.LocalPackRepository;
import db.AppContext;
import storage.KeyValueStore;
import app.service.ServiceLocator;
import logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PackHelper {

    /**
     * Three placeholder assets fill each new pack; createEmptyPack picks the animated set or the
     * still set.
     */
    public static final List<String> animatedEmptyStickers = Arrays.asList("anim_empty_sticker.webp", "anim_empty_sticker1.webp", "anim_empty_sticker2.webp");
    public static final List<String> emptyStickers = Arrays.asList("empty_sticker.webp", "empty_sticker1.webp", "empty_sticker2.webp");

    public static void fetchWhitelistAsync(ListCallback<StickerPack> callback, StickerPack... packs) {
        // Null or empty input returns without ever calling the callback.
        if (packs == null || packs.length == 0) {
            return;
        }

        // The whitelist checks query other apps' content providers, so they are handed to
        // ThreadUtils with a 100 ms delay rather than run inline.
        ThreadUtils.executeDelayed(
                () -> PackHelper.checkWhitelistAndCallback(packs, callback),
                100L
        );
    }

    private static void checkWhitelistAndCallback(StickerPack[] packs, ListCallback callback) {
        for (StickerPack stickerPack : packs) {
            // Flags are set on the given pack objects themselves. The callback gets a fixed-size
            // list backed by the same array.
            stickerPack.setIsWhitelisted(StickerWhitelist.isWhitelisted(AppContext.get(), stickerPack.getIdentifier()));
        }
        callback.onResult(Arrays.asList(packs));
    }

    public static ArrayList<StickerPack> loadPacks(boolean loadName, boolean checkFile) {
        try {
            Logger.debug("PackHelper", "loadPacks withTruthName=" + loadName + "; withVerify=" + checkFile);
            ArrayList<StickerPack> packList = PackRepository.loadAll(AppContext.get());

            for (StickerPack pack : packList) {
                if (loadName) {
                    // The stored publisher is passed as a hint only once StickerConfig is loaded;
                    // otherwise null is passed. Publisher and avatar are then replaced with the
                    // looked-up values.
                    OnlineUserInfo onlineUserInfo = UgcPackHelper.getOnlinePackUser(pack.getIdentifier(), ServiceLocator.get(StickerConfig.class).isLoaded() ? pack.getPublisher() : null);

                    pack.setPublisher(onlineUserInfo.getName());
                    pack.setAvatar(onlineUserInfo.getAvatar());
                }
                // 判断是不是下载的贴纸
                String[] cloudPack = KeyValueStore.getInstance().getArray("download_packs");
                pack.setCloudPack(Arrays.asList(cloudPack).contains(pack.getIdentifier()));

                String[] uploadPacks = KeyValueStore.getInstance().getArray("upload_packs");
                pack.setUploaded(Arrays.asList(uploadPacks).contains(pack.getIdentifier()));

                pack.setIsWhitelisted(StickerWhitelist.isWhitelisted(AppContext.get(), pack.getIdentifier()));

                if (checkFile) {
                    PackStore.verify(AppContext.get(), pack);
                }
            }
            return packList;
        } catch (Exception e) {
            // Any exception discards the packs loaded so far, and an empty list is returned.
            Logger.error("PackHelper", e);
        }
        return new ArrayList<>(Collections.emptyList());
    }

    public static StickerPack createEmptyPack(String name, String publisher, boolean isAnimated) {
        List<Sticker> stickers = new ArrayList<>();
        List<String> stickersAssets = isAnimated ? animatedEmptyStickers : emptyStickers;
        for (String s : stickersAssets) {
            stickers.add(new Sticker(s));
        }
        // The tray icon is always the PNG made from empty_sticker.webp, for animated packs too.
        StickerPack newPack = new StickerPack(name, LocalStickerHelper.convertStickerToPng("empty_sticker.webp"), stickers);
        newPack.setAnimatedStickerPack(isAnimated);
        newPack.setPublisher(publisher);

        Uri savedPackUri = PackRepository.save(AppContext.get(), newPack);
        // A failed save returns null before anything is recorded, so callers get null rather than
        // a half-registered pack.
        if (savedPackUri == null) {
            return null;
        }

        KeyValueStore.getInstance().appendToArray("download_packs", newPack.getIdentifier());

        // Created and modified times both come from the current time; the animated flag is stored
        // as 1 or 0.
        LocalPackRepository.addPack(new MineLocalPack(newPack.getIdentifier(), newPack.getName(), isAnimated ? 1 : 0, System.currentTimeMillis(), System.currentTimeMillis()));

        return newPack;
    }

    public static List<StickerPack> getBoxPacks() {
        ArrayList<StickerPack> packList = PackRepository.loadAll(AppContext.get());
        ArrayList<StickerPack> list = new ArrayList<>();
        for (StickerPack pack : packList) {
            // Only packs whose identifier starts with "box_" are kept, and the result is reversed
            // from the repository order.
            if (!StringUtils.startsWith(pack.getIdentifier(), "box_")) {
                continue;
            }

            pack.setIsWhitelisted(StickerWhitelist.isWhitelisted(AppContext.get(), pack.getIdentifier()));
            list.add(pack);
        }
        Collections.reverse(list);

        return list;
    }

    public static void copyDefaultStickers() {
        try {
            // Skips the copy when the flag for the current retry count is set (it is set once the
            // copy has run); a different retry count reads a different key.
            if (KeyValueStore.getInstance().getBoolean("default_sticker_" + ServiceLocator.get(StickerConfig.class).getRetryCount(), false)) {
                return;
            }

            // Keywords are copied and placed at the front of the local sticker list; languages are
            // only copied. Each is read from the asset "stickers/<name>" and written under its
            // bare name.
            for (String name : ServiceLocator.get(StickerConfig.class).getKeywords()) {
                copyAndRegisterSticker(name, "stickers/" + name);
            }

            for (String name : ServiceLocator.get(StickerConfig.class).getLanguages()) {
                copyAssetSticker(name, "stickers/" + name, false);
            }
            // copyAssetSticker catches its own errors, so this flag is set even when some copies
            // fail, and those copies are not retried under the same count.
            KeyValueStore.getInstance().putBoolean("default_sticker_" + ServiceLocator.get(StickerConfig.class).getRetryCount(), true);
        } catch (Exception e) {
            Logger.error("PackHelper", e);
        }
    }

    private static void copyAndRegisterSticker(String path, String name) {
        copyAssetSticker(path, name, true);
    }

    /**
     * Opens the asset named by name, gathers it in memory in 100-byte chunks and writes the bytes
     * to path through FileUtils.
     */
    private static void copyAssetSticker(String path, String name, boolean addLocalIndex) {
        InputStream is = null;
        try {
            is = AppContext.get().getAssets().open(name);

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            int l = -1;
            byte[] byteBuffer = new byte[100];
            while ((l = is.read(byteBuffer, 0, 100)) > 0) {
                os.write(byteBuffer, 0, l);
            }
            FileUtils.write(path, os.toByteArray());

            if (addLocalIndex) {
                // isNewPack=true puts the path at the front of the local list.
                LocalStickerHelper.updateLocalStickerList(path, true, false);
            }
        } catch (Exception e) {
            Logger.error("PackHelper", e);
        } finally {
            DpUtils.closeQuietly(is);
        }
    }

    public interface ListCallback<T> {
        void onResult(List<T> o);
    }
}
