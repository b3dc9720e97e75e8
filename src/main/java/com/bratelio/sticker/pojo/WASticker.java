/*
 * Holds metadata for one sticker file and exposes it as StickerMetadata. hashCode and equals rest
 * only on the path's hash, while obtainStickerKey prefers fingerPrint and falls back to md5. The
 * sticker URI is built from the path through CacheKeyBuilder, and the save id is the internal file
 * name. The auth name and create time come from the author and createTime fields, and template
 * status depends only on whether templateId is set.
 */
package com.bratelio.sticker.pojo;

import text.StringUtils;

import android.net.Uri;

import androidx.annotation.Nullable;

import cache.CacheKeyBuilder;

import app.sticker.meta.StickerMetadata;

import com.calrolin.common.data.JsonModelParser;

public class WASticker extends JsonModelParser implements StickerMetadata {

    private String path;
    private String md5;
    private String author;
    private String internalFileName;
    private String fingerPrint;
    /**
     * isAnim, downloadCount and size are only stored; none of the StickerMetadata methods here
     * read them.
     */
    private boolean isAnim;
    private int downloadCount;
    private String templateId;
    private long size;
    private long createTime;

    /**
     * An empty or null path hashes to 0, so all path-less stickers share one hash.
     */
    @Override
    public int hashCode() {
        if (StringUtils.isEmpty(path)) {
            return 0;
        }

        return path.hashCode();
    }

    /**
     * md5 is the fallback when fingerPrint is empty, and it may itself be null or empty.
     */
    public String obtainStickerKey() {
        if (!StringUtils.isEmpty(fingerPrint)) {
            return fingerPrint;
        }
        return md5;
    }

    /**
     * Compares hash codes only, so two WAStickers are equal when their paths hash alike, including
     * every pair with empty or null paths. md5, fingerPrint and the other fields play no part.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        return obj instanceof WASticker && obj.hashCode() == hashCode();
    }

    @Override
    public boolean isTemplateSticker() {
        // Any non-empty templateId marks the sticker as a template.
        return !StringUtils.isEmpty(getTemplateId());
    }

    @Override
    public boolean isHdSticker() {
        return false;
    }

    @Override
    public String generateAuthName() {
        return getAuthor();
    }

    @Override
    public long generateCreateTime() {
        return getCreateTime();
    }

    @Override
    public String generateStickerId() {
        return null;
    }

    @Override
    public Uri generateSecondUri() {
        return null;
    }

    /**
     * The internal file name serves as the save id, while generateStickerId and generateShortId
     * return null.
     */
    public String generateSaveId() {
        return getInternalFileName();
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
        // The URI comes from CacheKeyBuilder applied to the path, not from parsing the path
        // directly.
        return CacheKeyBuilder.from(getPath()).toUri();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getInternalFileName() {
        return internalFileName;
    }

    public void setInternalFileName(String internalFileName) {
        this.internalFileName = internalFileName;
    }

    public String getFingerPrint() {
        return fingerPrint;
    }

    public void setFingerPrint(String fingerPrint) {
        this.fingerPrint = fingerPrint;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public boolean isAnim() {
        return isAnim;
    }

    public void setAnim(boolean anim) {
        isAnim = anim;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public String toString() {
        return "WASticker{" + "path='" + path + '\'' + ", md5='" + md5 + '\'' + ", author='" + author + '\'' + ", internalFileName='" + internalFileName + '\'' + ", fingerPrint='" + fingerPrint + '\'' + ", isAnim=" + isAnim + ", downloadCount=" + downloadCount + ", templateId='" + templateId + '\'' + ", size=" + size + ", createTime=" + createTime + '}';
    }
}
