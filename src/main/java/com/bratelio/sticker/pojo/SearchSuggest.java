package com.bratelio.sticker.pojo;

/**
 * One row of the search suggestion list. The flag tells the row kind: 0 a suggested tag, 1-3 the
 * search-history entry (see SearchApi); the history itself travels in the extras.
 */
public class SearchSuggest {
    private String key;
    private int flag;
    private String imageUrl;
    private transient Extras extras = new Extras();

    public SearchSuggest() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Extras getExtras() {
        if (extras == null) {
            extras = new Extras();
        }
        return extras;
    }

    @Override
    public String toString() {
        return "SearchSuggest{key='" + key + "', flag=" + flag + '}';
    }
}
