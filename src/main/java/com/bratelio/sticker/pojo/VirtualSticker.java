/*
 * Presents a sticker known only by a path, with an optional second path, tenorId and Material, as
 * StickerMetadata. Its id comes from tenorId when set and otherwise from the path, and both share
 * ids reuse it. The sticker URI is parsed from the path, and most other metadata methods return
 * fixed null, empty, false or zero values.
 */
package com.bratelio.sticker.pojo;

import text.StringUtils;
import app.sticker.UriUtils;

import android.net.Uri;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import app.helpers.LocalStickerHelper;
import app.share6.DynamicLinkUtils;

import app.sticker.meta.StickerMetadata;

import com.calrolin.common.data.JsonModelParser;
import com.bratelio.sticker.moudle.maker.Material;

public class VirtualSticker extends JsonModelParser implements StickerMetadata {

    private static final String TAG = "VirtualSticker";

    private String path;
    private String secondPath;
    private String tenorId;
    /**
     * Only stored and returned; no other method here reads material.
     */
    private Material material;

    public VirtualSticker(String path) {
        this.path = path;
    }

    /**
     * A non-empty tenorId takes priority; otherwise LocalStickerHelper derives the id from path.
     */
    public String getId() {
        if (!StringUtils.isEmpty(tenorId)) {
            return tenorId;
        }
        return LocalStickerHelper.getStickerIdFromUri(path);
    }

    @Override
    public boolean isTemplateSticker() {
        return false;
    }

    @Override
    public boolean isHdSticker() {
        // Only http and https paths count as non-HD, so file or content paths report true.
        return !URLUtil.isNetworkUrl(getPath());
    }

    @Override
    public String generateAuthName() {
        return "";
    }

    @Override
    public long generateCreateTime() {
        return 0;
    }

    @Override
    public String generateStickerId() {
        return null;
    }

    /**
     * Returns null when secondPath is not set, because Uri.parse rejects null.
     */
    @Override
    public Uri generateSecondUri() {
        if (getSecondPath() == null) {
            return null;
        }
        return Uri.parse(getSecondPath());
    }

    public String generateSaveId() {
        return null;
    }

    @Override
    public String generateShortId() {
        return null;
    }

    public boolean isStyleDiy() {
        return false;
    }

    public boolean isDiyFlag() {
        return false;
    }

    @Override
    public Uri generateStickerUri() {
        // Goes through UriUtils.parseUri rather than Uri.parse, unlike generateSecondUri.
        return UriUtils.parseUri(getPath());
    }

    @NonNull
    public DynamicLinkUtils.LinkType getShareType() {
        return DynamicLinkUtils.LinkType.STICKER;
    }

    @NonNull
    public String getShareShortId() {
        // Both share ids reuse getId, so a sticker with a tenorId is shared under that id with the
        // fixed STICKER link type.
        return getId();
    }

    @NonNull
    public String getShareId() {
        return getId();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSecondPath() {
        return secondPath;
    }

    public void setSecondPath(String secondPath) {
        this.secondPath = secondPath;
    }

    public String getTenorId() {
        return tenorId;
    }

    public void setTenorId(String tenorId) {
        this.tenorId = tenorId;
    }

    public Material getMaterial() {
        return material;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    @Override
    public String toString() {
        return "VirtualSticker{" + "path='" + path + '\'' + '}';
    }
}
