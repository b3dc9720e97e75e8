package com.bratelio.sticker.pojo;

/**
 * Publisher shown for a local pack: user id, name and avatar URL. Stored with Gson under
 * "online_pack_user_<packId>".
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
