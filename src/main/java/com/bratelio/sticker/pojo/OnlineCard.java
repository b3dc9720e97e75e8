/*
 * Models one online card: identity, title texts, state, type, style, action, position, content
 * language and two lists of OnlineCardItem, previews and datas. It extends JsonModelParser and
 * overrides only supplyModel, which turns the JSON updateTime (epoch milliseconds) into a Date and
 * falls back to the current time when the key is missing. The nested CardDataType enum turns the
 * numeric type into a named category. extrasData is transient and starts as a fresh Extras, and
 * toString prints every field.
 */
package com.bratelio.sticker.pojo;

import com.calrolin.common.data.JsonModelParser;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import logging.Logger;

public class OnlineCard extends JsonModelParser {
    private static final String TAG = "OnlineCard";
    private String id;
    private String name;
    private String title;
    private String subtitle;
    private int state;
    private int type;
    private int style;
    private String action;
    private int position;
    private long contentLang;
    /**
     * May be null; getPreviews hides that from callers, getDatas does not.
     */
    private List<OnlineCardItem> previews;
    private List<OnlineCardItem> datas;
    private Date updateTime;
    /**
     * Transient, so Java serialization skips it; each new card gets its own empty Extras, and
     * setExtrasData can replace it with any value, including null.
     */
    private transient Extras extrasData = new Extras();
    private String titleImageUrl;
    private String poster;
    private String actionName;

    public OnlineCard() {
    }

    /**
     * Sets only style; every other field keeps its default (null, 0, or a fresh Extras).
     */
    public OnlineCard(int style) {
        this.style = style;
    }

    /**
     * Maps the card's numeric type to a category; codes 0 to 6 each have their own constant, and
     * OTHER carries 100.
     */
    public enum CardDataType {
        AD(0),
        PACK(1),
        STICKER(2),
        USER(3),
        PRESET(4),
        TOOLS(5),
        FB(6),
        OTHER(100);

        private int mType;

        CardDataType(int type) {
            mType = type;
        }

        public int typeValue() {
            return mType;
        }

        /**
         * Overloads the enum's built-in valueOf(String) with a lookup by code, checking each
         * constant in turn; any unmatched code falls back to OTHER, e.g. valueOf(7) and
         * valueOf(-1) both give OTHER, and valueOf(100) reaches OTHER through the same fallback.
         */
        public static CardDataType valueOf(int type) {
            if (AD.typeValue() == type) return AD;
            if (PACK.typeValue() == type) return PACK;
            if (STICKER.typeValue() == type) return STICKER;
            if (USER.typeValue() == type) return USER;
            if (PRESET.typeValue() == type) return PRESET;
            if (TOOLS.typeValue() == type) return TOOLS;
            if (FB.typeValue() == type) return FB;
            return OTHER;
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public int getStyle() {
        return style;
    }

    public String getAction() {
        return action;
    }

    public int getPosition() {
        return position;
    }

    public long getContentLang() {
        return contentLang;
    }

    /**
     * Returns an immutable empty list instead of null, so callers can iterate without a null check
     * but cannot add to the result; a stored list is returned as is, not copied.
     */
    public List<OnlineCardItem> getPreviews() {
        if (previews == null) {
            return Collections.emptyList();
        }
        return previews;
    }

    /**
     * Unlike getPreviews, returns null when datas was never set.
     */
    public List<OnlineCardItem> getDatas() {
        return datas;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public String getTitleImageUrl() {
        return titleImageUrl;
    }

    public String getPoster() {
        return poster;
    }

    public String getActionName() {
        return actionName;
    }

    public Extras getExtrasData() {
        return extrasData;
    }

    /**
     * Only updateTime is handled here. optLong returns the current time when the key is absent or
     * not numeric, so this method leaves updateTime non-null; any Throwable is logged and
     * swallowed, so nothing propagates out of this method.
     */
    @Override
    protected void supplyModel(JSONObject json) throws Exception {
        try {
            long millis = json.optLong("updateTime", System.currentTimeMillis());
            updateTime = new Date(millis);
        } catch (Throwable e) {
            Logger.e(TAG, "supplyModel: ", e);
        }
    }

    @Override
    public String toString() {
        return "OnlineCard{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", state=" + state +
                ", type=" + type +
                ", style=" + style +
                ", action='" + action + '\'' +
                ", position=" + position +
                ", contentLang=" + contentLang +
                ", previews=" + previews +
                ", datas=" + datas +
                ", updateTime=" + updateTime +
                ", titleImageUrl='" + titleImageUrl + '\'' +
                ", poster='" + poster + '\'' +
                ", actionName='" + actionName + '\'' +
                ", extrasData=" + extrasData +
                '}';
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setContentLang(long contentLang) {
        this.contentLang = contentLang;
    }

    public void setPreviews(List<OnlineCardItem> previews) {
        this.previews = previews;
    }

    public void setDatas(List<OnlineCardItem> datas) {
        this.datas = datas;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setTitleImageUrl(String titleImageUrl) {
        this.titleImageUrl = titleImageUrl;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public void setExtrasData(Extras extrasData) {
        this.extrasData = extrasData;
    }
}
