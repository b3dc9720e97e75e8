package com.bratelio.sticker.pojo;

/**
 * A sticker tag from the server's tag and suggestion lists (JSON fields "id", "name", "icon" and
 * "imageUrl").
 */
public class OnlineTag {
    private String id;
    private String name;
    private String icon;
    private String imageUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
