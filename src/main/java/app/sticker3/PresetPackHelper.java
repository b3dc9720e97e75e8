/*
 * Unpacks a bundled preset archive into the app cache once, moves its image files into a DayOne
 * stickers directory, and reports whether an online pack's identifier matches a preset entry.
 * preparePackPresetData writes its marker file only after every step has run, so an early return
 * or a caught error makes the next call retry from the copy. isPresetPack and the move step both
 * read the pack_preset directory under getPresetDir.
 */
package app.sticker3;

import app.helpers.PresetAssetsHelper;
import app.sticker.FileUtils;
import text.StringUtils;

import cache.CacheKeyBuilder;

import com.bratelio.sticker.pojo.OnlineStickerPack;

import db.AppContext;

import java.io.File;

import logging.Logger;

public class PresetPackHelper {

    /**
     * Errors are only logged, so callers go on even if the directory could not be made.
     */
    public static void initPresets() {
        try {
            FileUtils.ensureDir(getPresetDir());
        } catch(Throwable e) {
            Logger.error("PackPresetHelper", e);
        }
    }

    public static boolean isPresetPack(OnlineStickerPack onlinePack) {
        CacheKeyBuilder[] files = CacheKeyBuilder.forDir(getPackPresetPath()).list(CacheKeyBuilder::isCacheEntry);
        // A null listing is treated as no match.
        if(files == null) {
            return false;
        }
        for(CacheKeyBuilder item : files) {
            // The match is exact String equality between an entry key and the identifier.
            if(item.getKey().equals(onlinePack.getIdentifier())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isImageFile(CacheKeyBuilder builder) {
        String key = builder.getKey();
        // For example, a key ending in .webp or .png passes, and one ending in .gif does not.
        return StringUtils.endsWith(key, ".webp") || StringUtils.endsWith(key, ".png");
    }

    public static void preparePackPresetData() {
        try {
            String dir = getPresetDir();
            File file = new File(dir, "preparePackPresetData.ok");
            // The marker exists only after a full run, so later calls return here at once.
            if(file.exists()) {
                return;
            }

            File cacheDir = new File(dir);
            if(!cacheDir.exists()) {
                // mkdir creates only the last level, so this fails if the cache directory itself
                // is missing.
                if(!cacheDir.mkdir()) {
                    Logger.warn("PackPresetHelper", "preparePackPresetData: create cache dir failed");
                    return;
                }
            }
            String target = dir + "/pack_preset.zip";
            if(!FileUtils.copy(PresetAssetsHelper.withAssetDir("pack_preset.zip"), target)) {
                Logger.warn("PackPresetHelper", "preparePackPresetData: copy pack_preset.zip failed");
                return;
            }
            // The unzip result is only logged; the steps below run either way.
            Logger.warn("PackPresetHelper", "preparePackPresetData: result=" + FileUtils.unzip(dir, target));
            String cacheDir2 = AppContext.get().getCacheDir().getAbsolutePath() + "/" + "DayOne";
            String dayOneDir = cacheDir2 + "/stickers/dayones";
            File dayOneCacheDir = new File(dayOneDir);
            if(!dayOneCacheDir.exists()) {
                // mkdirs creates each missing level of DayOne/stickers/dayones.
                if(!dayOneCacheDir.mkdirs()) {
                    Logger.warn("PackPresetHelper", "prepareDayOneData: create cache dir failed");
                    return;
                }
            }
            CacheKeyBuilder[] src = CacheKeyBuilder.forDir(getPackPresetPath())
                    .list(CacheKeyBuilder::isCacheEntry);
            for(CacheKeyBuilder item : src) {
                CacheKeyBuilder[] files = item.list(cb-> isImageFile(cb));
                for(CacheKeyBuilder f : files) {
                    FileUtils.copyFile(f.getSourcePath(), dayOneDir + File.separator + f.getKey());
                    // Each image is copied under its key into dayOneDir and then deleted from the
                    // preset tree, so a rerun has nothing left to move.
                    f.delete();
                }
            }
            file.createNewFile();
        } catch(Throwable e) {
            Logger.error("PackPresetHelper", e);
        }
    }

    public static String getPresetDir() {
        return AppContext.get().getCacheDir().getAbsolutePath() + "/preset";
    }

    public static String getPackPresetPath() {
        return PresetPackHelper.getPresetDir() + "/pack_preset";
    }
}
