package com.bratelio.sticker.pack;

import android.content.Context;
import android.text.TextUtils;

import com.bratelio.sticker.pojo.Sticker;
import com.bratelio.sticker.pojo.StickerPack;

import java.io.InputStream;
import java.util.List;

/**
 * Checks that a local pack can be served: it has an identifier and a name, and its tray image and
 * every sticker file can be read through the sticker provider.
 */
public final class PackStore {

    private PackStore() {
    }

    /** Throws IllegalStateException naming the first thing that is missing. */
    public static void verify(Context context, StickerPack pack) {
        if (pack == null || TextUtils.isEmpty(pack.getIdentifier())) {
            throw new IllegalStateException("pack identifier is empty");
        }
        if (TextUtils.isEmpty(pack.getName())) {
            throw new IllegalStateException("pack name is empty: " + pack.getIdentifier());
        }
        checkReadable(context, pack.getIdentifier(), pack.getTrayImageFile());
        List<Sticker> stickers = pack.getStickers();
        if (stickers == null || stickers.isEmpty()) {
            throw new IllegalStateException("pack has no stickers: " + pack.getIdentifier());
        }
        for (Sticker sticker : stickers) {
            checkReadable(context, pack.getIdentifier(), sticker.getImageFileName());
        }
    }

    private static void checkReadable(Context context, String packId, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            throw new IllegalStateException("empty file name in pack " + packId);
        }
        try (InputStream in = context.getContentResolver().openInputStream(PackRepository.getStickerUri(packId, fileName))) {
            if (in == null || in.read() < 0) {
                throw new IllegalStateException("empty file " + fileName + " in pack " + packId);
            }
        } catch (IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + fileName + " in pack " + packId, e);
        }
    }
}
