package com.bratelio.sticker.pojo;

import android.text.TextUtils;

import com.calrolin.common.data.JsonModelParser;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An online sticker pack parsed from the server's JSON. Gson fills the plain fields by name;
 * supplyModel reads "author" (an object), "stickers" (an array of objects with id, original and
 * thumbnail) and the epoch-millisecond times "timestamp" and "updateTime", which are transient
 * here so Gson always leaves them out.
 */
public class OnlineStickerPack extends JsonModelParser {
    private static final Gson GSON = new Gson();

    private String identifier;
    private String name;
    private String trayImageFile;
    private String shortId;
    private String shareLink;
    private String downloadUrl;
    private String signedUrl;
    private String telegramName;
    private String ipPack;
    private long totalSize;
    private long dCount;
    private long sCount;
    private long lCount;
    private int anim;
    private int isHD;
    private int state;
    private int allowSearch;
    private float score;
    private boolean valid;
    private boolean isWhitelisted;
    private List<String> tags;
    private Rating rating;
    private transient AuthorInfo author;
    private transient List<Sticker> stickers = new ArrayList<>();
    private transient Date timestamp;
    private transient Date updateTime;
    private transient Extras extras = new Extras();

    public OnlineStickerPack() {
    }

    @Override
    protected void supplyModel(JSONObject json) throws Exception {
        JSONObject authorJson = json.optJSONObject("author");
        if (authorJson != null) {
            author = GSON.fromJson(authorJson.toString(), AuthorInfo.class);
        }
        List<Sticker> parsed = new ArrayList<>();
        JSONArray stickerArray = json.optJSONArray("stickers");
        if (stickerArray != null) {
            for (int i = 0; i < stickerArray.length(); i++) {
                JSONObject item = stickerArray.optJSONObject(i);
                if (item != null) {
                    parsed.add(GSON.fromJson(item.toString(), Sticker.class));
                }
            }
        }
        stickers = parsed;
        // A missing time reads as the parse time.
        long now = System.currentTimeMillis();
        updateTime = new Date(json.optLong("updateTime", now));
        timestamp = new Date(json.optLong("timestamp", updateTime.getTime()));
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public String getTrayImageFile() {
        return trayImageFile;
    }

    public String getShortId() {
        return shortId;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getSignedUrl() {
        return signedUrl;
    }

    /**
     * The URL the pack zip is fetched from: the signed URL when there is one, else the download
     * URL.
     */
    public String getUrl() {
        return !TextUtils.isEmpty(signedUrl) ? signedUrl : downloadUrl;
    }

    public String getTelegramName() {
        return telegramName;
    }

    public String getIpPack() {
        return ipPack;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getdCount() {
        return dCount;
    }

    public long getsCount() {
        return sCount;
    }

    public void setsCount(long sCount) {
        this.sCount = sCount;
    }

    public long getlCount() {
        return lCount;
    }

    public void setlCount(long lCount) {
        this.lCount = lCount;
    }

    public int getAnim() {
        return anim;
    }

    public int getIsHD() {
        return isHD;
    }

    /**
     * 300 marks a published pack.
     */
    public int getState() {
        return state;
    }

    public int getAllowSearch() {
        return allowSearch;
    }

    public float getScore() {
        return score;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isWhitelisted() {
        return isWhitelisted;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public Rating getRating() {
        return rating;
    }

    /**
     * Adds one score to the local rating, starting one when the pack has none.
     */
    public void addRating(int score) {
        if (rating == null) {
            rating = new Rating();
        }
        rating.add(score);
    }

    public AuthorInfo getAuthorInfo() {
        return author;
    }

    /**
     * "VUser" when the author is an artist (artist == 1), otherwise "User".
     */
    public String getAuthorTypeName() {
        return author != null && author.getArtist() == 1 ? "VUser" : "User";
    }

    /**
     * Never null; empty when the JSON had no stickers.
     */
    public List<Sticker> getStickers() {
        if (stickers == null) {
            stickers = new ArrayList<>();
        }
        return stickers;
    }

    /**
     * One URL per sticker, in order: its thumbnail, or its original when it has no thumbnail.
     * Every size currently maps to the same URLs.
     */
    public List<String> getThumbWithSize(ThumbSize size) {
        List<String> thumbs = new ArrayList<>();
        for (Sticker sticker : getStickers()) {
            if (sticker == null) {
                continue;
            }
            String url = !TextUtils.isEmpty(sticker.getThumbnail()) ? sticker.getThumbnail() : sticker.getOriginal();
            if (!TextUtils.isEmpty(url)) {
                thumbs.add(url);
            }
        }
        return thumbs;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Extras getExtras() {
        if (extras == null) {
            extras = new Extras();
        }
        return extras;
    }

    public enum ThumbSize {
        MEDIUM
    }

    /**
     * The pack author, parsed from the "author" object. "avartar" is the JSON field name of the
     * avatar URL.
     */
    public static class AuthorInfo {
        private String id;
        private String name;
        private String avartar;
        private String website;
        private int artist;
        private String fbName;
        private String insName;

        public AuthorInfo() {
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAvartar() {
            return avartar;
        }

        public String getWebsite() {
            return website;
        }

        public int getArtist() {
            return artist;
        }

        public String getFbName() {
            return fbName;
        }

        public String getInsName() {
            return insName;
        }
    }

    /**
     * One sticker of an online pack as listed in the pack JSON.
     */
    public static class Sticker {
        private String id;
        private String original;
        private String thumbnail;

        public String getId() {
            return id;
        }

        public String getOriginal() {
            return original;
        }

        public String getThumbnail() {
            return thumbnail;
        }
    }
}
