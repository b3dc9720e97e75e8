/*
 * Holds a sticker reached by url plus a second webUrl. Equality and hashing rest only on url's
 * hash, so an empty or null url hashes to 0 and all such stickers compare equal.
 */
package com.bratelio.sticker.pojo;

import text.StringUtils;

import androidx.annotation.Nullable;

import com.calrolin.common.data.JsonModelParser;

public class WebSticker extends JsonModelParser {

    private String url;
    private String webUrl;

    public WebSticker(String url) {
        this.url = url;
    }

    @Override
    public int hashCode() {
        if (StringUtils.isEmpty(url)) {
            return 0;
        }

        return url.hashCode();
    }

    /**
     * webUrl is not compared, so two stickers with the same url but different webUrl are equal.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        return obj instanceof WebSticker && obj.hashCode() == hashCode();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    @Override
    public String toString() {
        return "WebSticker{" + "url='" + url + '\'' + ", webUrl='" + webUrl + '\'' + '}';
    }
}
