/*
 * Holds a mixed or meme sticker, identified by onlineId and stored at path, and exposes it through
 * StickerMetadata. Most metadata methods return fixed values: no second URI, not HD, no author,
 * create time 0, and it always reports itself as a template sticker. The type field, which
 * defaults to TYPE_MIX_STICKER, selects both the classification string and the portal string.
 */
package com.bratelio.sticker.pojo;

import android.net.Uri;

import cache.CacheKeyBuilder;

import com.calrolin.common.data.JsonModelParser;
import com.bratelio.sticker.moudle.maker.Material;

import app.sticker.meta.StickerMetadata;

import logging.Logger;

public class MixSticker extends JsonModelParser implements StickerMetadata {
    public static final int TYPE_MIX_STICKER = 0;
    public static final int TYPE_MEME_STICKER = 1;
    private String path;
    private String onlineId;
    private String sourceOnlineId;
    private String mixText;
    /**
     * Defaults to TYPE_MIX_STICKER (0); setType accepts any int, including values other than 0 and
     * 1.
     */
    private int type = TYPE_MIX_STICKER;
    private String sourceOriginal;
    private Material material;

    /**
     * The URI is derived only from path through CacheKeyBuilder, and onlineId plays no part; the
     * result is logged before being returned.
     */
    @Override
    public Uri generateStickerUri() {
        Uri parse = CacheKeyBuilder.fromPath(getPath()).toUri();
        Logger.log("TAG", "generateStickerUri = " + parse);
        return parse;
    }

    @Override
    public Uri generateSecondUri() {
        return null;
    }

    @Override
    public boolean isHdSticker() {
        return false;
    }

    @Override
    public String generateStickerId() {
        return getOnlineId();
    }

    @Override
    public String generateShortId() {
        return getOnlineId();
    }

    /**
     * Appends .webp to onlineId, e.g. onlineId abc gives abc.webp; a null onlineId gives null.webp
     * by string concatenation.
     */
    public String generateSaveId() {
        return getOnlineId() + ".webp";
    }

    @Override
    public String generateAuthName() {
        return null;
    }

    @Override
    public long generateCreateTime() {
        return 0;
    }

    @Override
    public boolean isTemplateSticker() {
        return true;
    }

    public boolean isDiyFlag() {
        return false;
    }

    public boolean isStyleDiy() {
        return false;
    }

    /**
     * Type 1 maps to meme; every other value, including unknown ones, maps to mixsticker.
     */
    public String getClassification() {
        if (type == TYPE_MEME_STICKER) {
            return "meme";
        } else {
            return "mixsticker";
        }
    }

    public Material getMaterial() {
        return material;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    public String getMixText() {
        return mixText;
    }

    public void setMixText(String mixText) {
        Logger.log("MixTool", "mix sticker mixText =  " + mixText);
        this.mixText = mixText;
    }

    public String getSourceOnlineId() {
        return sourceOnlineId;
    }

    public void setSourceOnlineId(String sourceOnlineId) {
        this.sourceOnlineId = sourceOnlineId;
    }

    public String getSourceOriginal() {
        return sourceOriginal;
    }

    public void setSourceOriginal(String sourceOriginal) {
        this.sourceOriginal = sourceOriginal;
    }

    public String getOnlineId() {
        return onlineId;
    }

    public void setOnlineId(String onlineId) {
        this.onlineId = onlineId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Only type 0 yields MixSticker; type 1 and any unknown type yield MemeSticker, so unknown
     * types fall back the opposite way from getClassification.
     */
    public String getUpdatePortal() {
        if (type == TYPE_MEME_STICKER) {
            return "MemeSticker";
        } else if (type == TYPE_MIX_STICKER) {
            return "MixSticker";
        } else {
            return "MemeSticker";
        }
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
