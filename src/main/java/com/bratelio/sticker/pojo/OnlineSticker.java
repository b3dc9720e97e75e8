/*
 * Models one online sticker: ids, image URLs, author, counters, flags for HD, template and DIY
 * use, style data and timestamps, and exposes it through StickerMetadata. supplyModel, the
 * JsonModelParser hook, fills the parts that need conversion: the area rectangle, updateTime as a
 * Date, numeric and boolean defaults, cover, classification and spread info. Image URLs resolve
 * through getOriginal, which prefers cover over the deprecated original, and the thumbnail, URI
 * and share getters build on it. Template and DIY status come from isTemplate (1 or 3), diyFlag
 * (1), styleId and textField, and hadHdDiySpreadInfo checks the same flag values on the spread
 * info.
 */
package com.bratelio.sticker.pojo;

import text.StringUtils;

import android.graphics.Rect;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calrolin.common.data.JsonModelParser;
import com.bratelio.sticker.moudle.maker.StickerTemplate;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import app.sticker.meta.StickerMetadata;

import app.share6.DynamicLinkUtils;

import app.ad.nowater.SdSpreadHelper;

import settings.ConfigValues;

import logging.Logger;

import app.api.OnlineStickerApi;

public class OnlineSticker extends JsonModelParser implements StickerMetadata {
    private static final String TAG = "OnlineSticker";
    private String id;
    /**
     * Used only as a fallback: getOriginal returns it only when cover is empty.
     */
    @Deprecated
    private String original;
    private String cover;
    private String thumbnail;
    private List<String> emojis;
    private String authorName;
    private String authorId;
    private String authorAvatar;
    private long size;
    private int anim = 0;
    private int artist;
    private long contentLang;
    private long favor;
    private long lCount;
    private long dCount;
    private long cCount;
    private long sCount;
    private long rCount;
    private long bCount;
    private long thumbup;
    /**
     * Transient fields are skipped by Java serialization; extras and area start as fresh objects,
     * and getExtras recreates extras if it is ever null.
     */
    private transient Extras extras = new Extras();
    /**
     * Filled by supplyModel from the JSON area object as left, top, right and bottom; stays an
     * empty Rect when the JSON has no area.
     */
    private transient Rect area = new Rect();
    /**
     * Set by supplyModel through SdSpreadHelper; null means no spread info, which makes
     * hadHdDiySpreadInfo return false.
     */
    private transient SdSpreadHelper.SpreadInfo sdSpreadInfo;
    private int vipLevel;
    private String info;
    private List<String> tags;
    private int allowSearch;
    private String shareLink;
    private String shortId;
    private boolean valid;
    private float score;
    private int state;
    private String fullText;
    private String signedUrl;
    private Date updateTime;
    private String textField;
    private int isDelete;
    /**
     * Integer flags rather than booleans: isHD counts as HD only at 1, and isTemplate counts as a
     * template at 1 or 3.
     */
    private int isHD;
    private int isTemplate;
    private int isFeature;
    private String templateId;
    private String ipPack;
    private List<String> aiTags;
    private String classification;
    private int diyFlag;
    private String styleId;
    private String styleContent;
    private int isTg;
    private String portal;

    /**
     * Parses getOriginal(), which is cover when non-empty and original otherwise.
     */
    @Override
    public Uri generateStickerUri() {
        return Uri.parse(getOriginal());
    }

    /**
     * Uses getThumbWithSize(LARGE), which is the thumbnail when present and the main image
     * otherwise.
     */
    @Override
    public Uri generateSecondUri() {
        return Uri.parse(getThumbWithSize(ThumbSize.LARGE));
    }

    @Override
    public boolean isHdSticker() {
        return getIsHD() == 1 ? true : false;
    }

    @Override
    public String generateStickerId() {
        return getId();
    }

    @Override
    public String generateShortId() {
        return getShortId();
    }

    /**
     * Appends .webp to id, the reverse of the Sticker constructor, which strips .webp from the
     * file name: id abc gives abc.webp.
     */
    public String generateSaveId() {
        return getId() + ".webp";
    }

    @Override
    public String generateAuthName() {
        return getAuthorName();
    }

    @Override
    public long generateCreateTime() {
        return getCreateTime();
    }

    /**
     * Template values are 1 and 3; any other isTemplate value, including the default 0, is not a
     * template. showDiy and hadHdDiySpreadInfo test the same two values.
     */
    @Override
    public boolean isTemplateSticker() {
        return getIsTemplate() == 1 || getIsTemplate() == 3 ? true : false;
    }

    public boolean isDiyFlag() {
        return getDiyFlag() == 1 ? true : false;
    }

    /**
     * True when styleId is non-empty; styleContent is not checked.
     */
    public boolean isStyleDiy() {
        return !StringUtils.isEmpty(getStyleId());
    }

    public String getPortal() {
        return portal;
    }

    public void setPortal(String portal) {
        this.portal = portal;
    }

    /**
     * Returns updateTime in epoch milliseconds, or the current time when updateTime is null, so in
     * that case the value changes between calls; supplyModel sets updateTime, but the Sticker
     * constructor leaves it null.
     */
    public long getCreateTime() {
        if (updateTime != null) {
            return updateTime.getTime();
        } else {
            return System.currentTimeMillis();
        }
    }

    public Rect getArea() {
        return area;
    }

    public void setArea(Rect area) {
        this.area = area;
    }

    public SdSpreadHelper.SpreadInfo getSdSpreadInfo() {
        return sdSpreadInfo;
    }

    public void setSdSpreadInfo(SdSpreadHelper.SpreadInfo sdSpreadInfo) {
        this.sdSpreadInfo = sdSpreadInfo;
    }

    /**
     * Replaces a null extras with a new Extras on demand, so callers always receive a non-null
     * object.
     */
    public Extras getExtras() {
        if (extras == null) {
            extras = new Extras();
        }
        return extras;
    }

    public String getClassification() {
        return classification;
    }

    public void setClassification(String classification) {
        this.classification = classification;
    }

    public List<String> getAiTags() {
        return aiTags;
    }

    public void setAiTags(List<String> aiTags) {
        this.aiTags = aiTags;
    }

    public String getTextField() {
        return textField;
    }

    public void setTextField(String textField) {
        this.textField = textField;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public int getIsFeature() {
        return isFeature;
    }

    public void setIsFeature(int isFeature) {
        this.isFeature = isFeature;
    }

    /**
     * A non-empty sticker_ippack_name config value overrides the stored ipPack for every sticker;
     * otherwise the field is returned, possibly null.
     */
    public String getIpPack() {
        if (!StringUtils.isEmpty(ConfigValues.getString("sticker_ippack_name"))) {
            return ConfigValues.getString("sticker_ippack_name");
        }
        return ipPack;
    }

    public void setIpPack(String ipPack) {
        this.ipPack = ipPack;
    }

    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public int getIsTemplate() {
        return isTemplate;
    }

    public void setIsTemplate(int isTemplate) {
        this.isTemplate = isTemplate;
    }

    public int getIsTg() {
        return isTg;
    }

    public void setIsTg(int isTg) {
        this.isTg = isTg;
    }

    public int getDiyFlag() {
        return diyFlag;
    }

    public void setDiyFlag(int diyFlag) {
        this.diyFlag = diyFlag;
    }

    public String getStyleContent() {
        return styleContent;
    }

    public void setStyleContent(String styleContent) {
        this.styleContent = styleContent;
    }

    public int getIsHD() {
        return isHD;
    }

    public void setIsHD(int isHD) {
        this.isHD = isHD;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public String getSignedUrl() {
        return signedUrl;
    }

    public void setSignedUrl(String signedUrl) {
        this.signedUrl = signedUrl;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public long getThumbup() {
        return thumbup;
    }

    public void setThumbup(long thumbup) {
        this.thumbup = thumbup;
    }

    /**
     * Joins the spread info's key and value with an underscore and accepts only isTemplate_1,
     * isTemplate_3 and diyFlag_1, the same flag values that isTemplateSticker and isDiyFlag
     * accept; e.g. key isTemplate with value 3 gives isTemplate_3 and returns true, while
     * isTemplate_2 returns false.
     */
    public boolean hadHdDiySpreadInfo() {
        if (sdSpreadInfo == null) return false;

        String diySpreadKey = sdSpreadInfo.getKey() + "_" + sdSpreadInfo.getValue();
        if (StringUtils.equals(diySpreadKey, "isTemplate_1"))
            return true;
        if (StringUtils.equals(diySpreadKey, "isTemplate_3"))
            return true;
        if (StringUtils.equals(diySpreadKey, "diyFlag_1"))
            return true;
        return false;
    }

    /**
     * Thumbnail size constants carrying 150 and 300, read through getSize.
     */
    public enum ThumbSize {
        MEDIUM(150),
        LARGE(300);

        private final int size;

        ThumbSize(int size) {
            this.size = size;
        }

        public int getSize() {
            return size;
        }
    }

    public String getId() {
        return id;
    }

    /**
     * Prefers cover whenever it is non-empty and falls back to the deprecated original; because
     * supplyModel reads cover with optString, a missing cover key becomes an empty string and so
     * also falls back.
     */
    public String getOriginal() {
        if (!StringUtils.isEmpty(cover)) {
            return cover;
        }
        return original;
    }

    public String getCover() {
        return cover;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public List<String> getEmojis() {
        return emojis;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getAuthorAvatar() {
        return authorAvatar;
    }

    public long getSize() {
        return size;
    }

    /**
     * artist equal to 1 gives VUser; any other value, including the default 0, gives User.
     */
    public String getAuthorTypeName() {
        return isArtist() ? "VUser" : "User";
    }

    public boolean isArtist() {
        return artist == 1;
    }

    public int getArtist() {
        return artist;
    }

    public long getContentLang() {
        return contentLang;
    }

    public void setContentLang(long contentLang) {
        this.contentLang = contentLang;
    }

    public long getFavor() {
        return favor;
    }

    public void setFavor(long favor) {
        this.favor = favor;
    }

    public int getAnim() {
        return anim;
    }

    public long getlCount() {
        return lCount;
    }

    public long getdCount() {
        return dCount;
    }

    public long getcCount() {
        return cCount;
    }

    public long getsCount() {
        return sCount;
    }

    public long getrCount() {
        return rCount;
    }

    public long getbCount() {
        return bCount;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public String getInfo() {
        return info;
    }

    /**
     * Increments the counter matching the operation (LIKE to lCount, DOWNLOAD to dCount, SHARE to
     * sCount, REPORT to rCount) and returns the value from before the increment, e.g. lCount 5
     * returns 5 and leaves 6. Any other operation type changes nothing and returns 0; cCount and
     * bCount are never changed here.
     */
    public long operate(OnlineStickerApi.OperationType operationType, String deviceId) {
        switch (operationType) {
            case LIKE:
                return lCount++;
            case DOWNLOAD:
                return dCount++;
            case SHARE:
                return sCount++;
            case REPORT:
                return rCount++;
        }
        return 0;
    }

    public List<String> getTags() {
        return tags;
    }

    public int getAllowSearch() {
        return allowSearch;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getShortId() {
        return shortId;
    }

    public String getFullText() {
        return fullText;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setEmojis(List<String> emojis) {
        this.emojis = emojis;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setAuthorAvatar(String authorAvatar) {
        this.authorAvatar = authorAvatar;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setAnim(int anim) {
        this.anim = anim;
    }

    public void setArtist(int artist) {
        this.artist = artist;
    }

    public void setlCount(long lCount) {
        this.lCount = lCount;
    }

    public void setdCount(long dCount) {
        this.dCount = dCount;
    }

    public void setcCount(long cCount) {
        this.cCount = cCount;
    }

    public void setsCount(long sCount) {
        this.sCount = sCount;
    }

    public void setrCount(long rCount) {
        this.rCount = rCount;
    }

    public void setbCount(long bCount) {
        this.bCount = bCount;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setAllowSearch(int allowSearch) {
        this.allowSearch = allowSearch;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public void setShortId(String shortId) {
        this.shortId = shortId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setFullText(String fullText) {
        this.fullText = fullText;
    }

    public String getThumb() {
        return thumbnail;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * getShareId, getShareShortId and getShareType supply the share inputs: id, shortId and the
     * STICKER link type.
     */
    @NonNull
    public String getShareId() {
        return getId();
    }

    @NonNull
    public String getShareShortId() {
        return getShortId();
    }

    public String getUrl() {
        return getOriginal();
    }

    @NonNull
    public DynamicLinkUtils.LinkType getShareType() {
        return DynamicLinkUtils.LinkType.STICKER;
    }

    /**
     * Returns the thumbnail when non-empty, otherwise the full image from getOriginal; e.g. an
     * empty thumbnail with cover a.webp gives a.webp.
     */
    public String getThumbWithSize(ThumbSize size) {
        if (!StringUtils.isEmpty(thumbnail)) {
            return thumbnail;
        }
        return getOriginal();
    }

    /**
     * A sticker is private only when state equals 300; every other state counts as not private.
     */
    public boolean isPrivateSticker() {
        return getState() == 300;
    }

    public boolean isDeleteSticker() {
        return isDelete == 1;
    }

    /**
     * DIY is shown when isTemplate is 1 or 3, or failing that when textField is non-empty; the id,
     * URL, template value and text field are logged only when the result is true.
     */
    public boolean showDiy() {
        boolean show = false;
        if (getIsTemplate() == 1 || getIsTemplate() == 3)
            show = true;
        else {
            show = !StringUtils.isEmpty(getTextField());
        }

        if (show) {
            Logger.log(TAG,"sticker show diy id = "+getId()+" url = "+getOriginal()+" tid = "+getIsTemplate()+" textField = "+getTextField());
        }
        return show;
    }

    public OnlineSticker() {
    }

    /**
     * Builds a sticker from a local Sticker, copying emojis and size and taking id as
     * imageFileName with every .webp removed, e.g. abc.webp gives abc; all other fields keep their
     * defaults, so updateTime stays null.
     */
    public OnlineSticker(Sticker sticker) {
        this.id = sticker.imageFileName.replace(".webp", "");
        this.emojis = sticker.emojis;
        this.size = sticker.size;
    }

    /**
     * A non-empty debug_style_tmpl config value takes priority over styleContent; any Throwable
     * from reading config or parsing is swallowed, and the method then returns null.
     */
    @Nullable
    public StickerTemplate getStickerTemplate() {
        try {
            if (!StringUtils.isEmpty(ConfigValues.getString("debug_style_tmpl"))) {
                return JsonModelParser.createModel(ConfigValues.getString("debug_style_tmpl"),
                        StickerTemplate.class);
            }
            return JsonModelParser.createModel(styleContent, StickerTemplate.class);
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Every step runs inside one try block, so an exception stops the remaining assignments and is
     * only logged; fields set before it keep their new values.
     */
    @Override
    protected void supplyModel(JSONObject json) throws Exception {
        try {
            JSONObject areaObject = json.optJSONObject("area");
            // Missing x or y default to 0, and missing w or h stretch the box to 512, e.g.
            // {x:10,y:20} gives left 10, top 20, right 512, bottom 512, while {x:10,w:100} gives
            // right 110 and bottom 512.
            if (areaObject != null) {
                area.left = areaObject.optInt("x", 0);
                area.top = areaObject.optInt("y", 0);
                area.right = areaObject.optInt("w", 512 - area.left) + area.left;
                area.bottom = areaObject.optInt("h", 512 - area.top) + area.top;
            }
            // optLong falls back to the current time when updateTime is missing or not numeric, so
            // updateTime is non-null after this line.
            long millis = json.optLong("updateTime", System.currentTimeMillis());
            updateTime = new Date(millis);

            // Absent numeric keys fall back to 0 and valid falls back to false; thumbup and favor
            // are long fields but are read with optInt, so their JSON values are read as int and
            // widened.
            anim = json.optInt("anim", 0);
            allowSearch = json.optInt("allowSearch", 0);
            thumbup = json.optInt("thumbup", 0);
            favor = json.optInt("favor", 0);
            valid = json.optBoolean("valid", false);
            // optString returns an empty string for a missing key, so cover and classification
            // become empty rather than null, and getOriginal treats an empty cover as no cover.
            cover = json.optString("cover");
            classification = json.optString("classification");
            cover = json.optString("cover");
            sdSpreadInfo = SdSpreadHelper.parseSpreadInfo(json);
        } catch (Throwable e) {
            Logger.e(TAG, "supplyModel: ", e);
        }
    }

    /**
     * Prints lCount, dCount, sCount and rCount under the labels likeCount, downloadCount,
     * shareCount and reportCount.
     */
    @Override
    public String toString() {
        return "OnlineSticker{" +
                "id='" + id + '\'' +
                ", original='" + original + '\'' +
                ", cover='" + cover + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", emojis=" + emojis +
                ", authorName='" + authorName + '\'' +
                ", size=" + size +
                ", likeCount=" + lCount +
                ", anim=" + anim +
                ", vipLevel=" + vipLevel +
                ", downloadCount=" + dCount +
                ", shareCount=" + sCount +
                ", reportCount=" + rCount +
                ", cCount=" + cCount +
                ", bCount=" + bCount +
                ", shareLink='" + shareLink + '\'' +
                ", allowSearch='" + allowSearch + '\'' +
                ", shortId='" + shortId + '\'' +
                ", valid='" + valid + '\'' +
                ", score='" + score + '\'' +
                ", thumbup='" + thumbup + '\'' +
                ", favor='" + favor + '\'' +
                '}';
    }
}
