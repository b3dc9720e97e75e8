/*
 * Holds the user as plain fields with getters and setters and turns one into a request map through
 * convertMap. convertMap adds string fields only when putIfSet finds them non-empty. It always
 * adds the primitive numbers, which are 0 when never set, and adds the boxed sex and age only when
 * they are non-null. It hands the social handles to addSnsInfoToMap. toString prints only the id,
 * name, provider and group id.
 */
package com.calrolin.usercenter;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import storage.KeyValueStore;

/**
 * The signed-in user. Stored with Gson under "user_info" and parsed with Gson from the server
 * user, so the field names are the JSON names.
 */
public class User {

    private String id;
    private String name;
    private String photoUrl;
    private String providerId;
    /**
     * Primitive, so it reads 0 until set, and convertMap always sends it.
     */
    private long clientVer;
    private String groupId;
    private Group group;
    private SNSInfo snsInfo;
    /**
     * Kept on the object, but convertMap never puts it into the request map.
     */
    private int role;
    private long contentLang;
    private long fixLang;
    /**
     * Boxed so that null can mean unset: convertMap leaves out a null sex or age but sends 0.
     */
    private Integer sex;
    private Integer age;
    private List<String> favorTag;
    private String proType;
    private String proId;
    private String proInfo;
    /**
     * country and lang have setters but no getters here; convertMap is what reads them.
     */
    private String country;
    private String lang;
    /**
     * Like the other ints and longs, this is sent as 0 when never set.
     */
    private int installLang;
    private int followers;
    private int followings;
    private String pgcBackground;
    private String website;
    private String bio;

    /**
     * The body of the user register/update request. Fields the server decides (role, group,
     * followers, followings) are left out, and so are unset ones. "token" is the stored FCM token
     * ("device_id"), sent when there is one.
     */
    public static Map<String, Object> convertMap(User user) {
        // HashMap keeps no key order, so the key order of the request body is not fixed.
        Map<String, Object> map = new HashMap<>();
        // An empty string also counts as unset: a name of "" adds no name key.
        putIfSet(map, "id", user.id);
        putIfSet(map, "name", user.name);
        putIfSet(map, "photoUrl", user.photoUrl);
        putIfSet(map, "providerId", user.providerId);
        map.put("clientVer", user.clientVer);
        putIfSet(map, "groupId", user.groupId);
        map.put("contentLang", user.contentLang);
        map.put("fixLang", user.fixLang);
        if (user.sex != null) {
            map.put("sex", user.sex);
        }
        if (user.age != null) {
            map.put("age", user.age);
        }
        if (user.favorTag != null) {
            // Wrapped in a JSONArray so the list goes out as a JSON array, for example
            // ["art","pets"]; an empty list still gives [].
            map.put("favorTag", new JSONArray(user.favorTag));
        }
        putIfSet(map, "proType", user.proType);
        putIfSet(map, "proId", user.proId);
        putIfSet(map, "proInfo", user.proInfo);
        putIfSet(map, "country", user.country);
        putIfSet(map, "lang", user.lang);
        map.put("installLang", user.installLang);
        putIfSet(map, "pgcBackground", user.pgcBackground);
        putIfSet(map, "website", user.website);
        putIfSet(map, "bio", user.bio);
        addSnsInfoToMap(map, user.snsInfo);
        // Read from the key-value store on each call; a null or empty stored value adds no token
        // key.
        putIfSet(map, "token", KeyValueStore.getInstance().getString("device_id"));
        return map;
    }

    /**
     * Puts "snsInfo" as a JSON object with the non-empty handles; nothing for a null info.
     */
    public static void addSnsInfoToMap(Map<String, Object> map, SNSInfo snsInfo) {
        // A null info adds no snsInfo key at all. An info with both names empty still adds an
        // empty object {}.
        if (snsInfo == null) {
            return;
        }
        JSONObject json = new JSONObject();
        // JSONObject.put declares the checked JSONException, which is why the try is needed; a
        // failure keeps any names already put.
        try {
            if (!TextUtils.isEmpty(snsInfo.fbName)) {
                json.put("fbName", snsInfo.fbName);
            }
            if (!TextUtils.isEmpty(snsInfo.insName)) {
                json.put("insName", snsInfo.insName);
            }
        } catch (Exception ignored) {
        }
        // The value is a JSONObject, not a map, so it nests as a JSON object, e.g. {"fbName":"x"}
        // when only fbName is set.
        map.put("snsInfo", json);
    }

    private static void putIfSet(Map<String, Object> map, String key, String value) {
        // TextUtils.isEmpty is true for both null and "", so either one leaves the key out.
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    /**
     * clientVer has a setter but no getter here.
     */
    public void setClientVer(long clientVer) {
        this.clientVer = clientVer;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public SNSInfo getSnsInfo() {
        return snsInfo;
    }

    public void setSnsInfo(SNSInfo snsInfo) {
        this.snsInfo = snsInfo;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public long getContentLang() {
        return contentLang;
    }

    public void setContentLang(long contentLang) {
        this.contentLang = contentLang;
    }

    public long getFixLang() {
        return fixLang;
    }

    public void setFixLang(long fixLang) {
        this.fixLang = fixLang;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public List<String> getFavorTag() {
        return favorTag;
    }

    public void setFavorTag(List<String> favorTag) {
        this.favorTag = favorTag;
    }

    public String getProType() {
        return proType;
    }

    public void setProType(String proType) {
        this.proType = proType;
    }

    public String getProId() {
        return proId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public String getProInfo() {
        return proInfo;
    }

    public void setProInfo(String proInfo) {
        this.proInfo = proInfo;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setInstallLang(int installLang) {
        this.installLang = installLang;
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public int getFollowings() {
        return followings;
    }

    public void setFollowings(int followings) {
        this.followings = followings;
    }

    /**
     * These accessor names differ from the field pgcBackground; Gson reads fields, so the JSON
     * name stays pgcBackground.
     */
    public String getPGCBackground() {
        return pgcBackground;
    }

    public void setPGCBackground(String pgcBackground) {
        this.pgcBackground = pgcBackground;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    @Override
    public String toString() {
        // Prints only four fields, with no photo, bio or social handles.
        return "User{id=" + id + ", name=" + name + ", providerId=" + providerId + ", groupId=" + groupId + "}";
    }

    /**
     * The user's social handles: Facebook and Instagram names.
     */
    public static class SNSInfo {

        private String fbName;
        private String insName;

        public SNSInfo() {
        }

        /**
         * Copies both names; a null source leaves them null and gives an empty info.
         */
        public SNSInfo(SNSInfo other) {
            if (other != null) {
                fbName = other.fbName;
                insName = other.insName;
            }
        }

        public String getFbName() {
            return fbName;
        }

        public void setFbName(String fbName) {
            this.fbName = fbName;
        }

        public String getInsName() {
            return insName;
        }

        public void setInsName(String insName) {
            this.insName = insName;
        }
    }
}
