package com.bratelio.sticker.pojo;

import android.text.TextUtils;

/**
 * Identity checks for packs: two packs are the same pack when both are non-null and have the same
 * identifier.
 */
public final class PojoUtils {

    private PojoUtils() {
    }

    public static boolean isEquals(StickerPack a, StickerPack b) {
        return a != null && b != null && TextUtils.equals(a.getIdentifier(), b.getIdentifier());
    }

    public static boolean isEquals(OnlineStickerPack a, OnlineStickerPack b) {
        return a != null && b != null && TextUtils.equals(a.getIdentifier(), b.getIdentifier());
    }
}
