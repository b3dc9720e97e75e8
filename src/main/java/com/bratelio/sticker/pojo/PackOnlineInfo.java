package com.bratelio.sticker.pojo;

import app.config.ConfigLoader;
import app.helpers.AppStoreLink;
import store.StoreHelper;

/**
 * Store links of a pack, keyed by the pack's key: the Android package that serves it (the remote
 * "android_package", this app by default), its Play Store link and the iOS App Store link.
 */
public class PackOnlineInfo {
    private final String key;

    private PackOnlineInfo(String key) {
        this.key = key;
    }

    public static PackOnlineInfo create(String key) {
        return new PackOnlineInfo(key);
    }

    public String getAndroidPkgName() {
        return ConfigLoader.getInstance().getAndroidPackage();
    }

    public String getAndroidUrl() {
        return StoreHelper.builder().setPackage(getAndroidPkgName()).setType("pack").setKey(key).setTag("pack_return").build();
    }

    public String getIOSUrl() {
        return AppStoreLink.getStoreUrl(null);
    }
}
