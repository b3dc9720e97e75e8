package com.bratelio.sticker.pojo;

/**
 * The author of an online pack as kept beside the local copy (stored as JSON).
 */
public class OnlineUserInfo {
    private String id;
    private String name;
    private String avatar;

    public OnlineUserInfo(String id, String name, String avatar) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
