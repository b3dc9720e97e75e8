/*
 * Builds an App Store URL from a fixed template, using the configured id from StickerConfig
 * whenever the given id is empty.
 */
package app.helpers;

import android.text.TextUtils;

import app.config2.StickerConfig;
import app.service.ServiceLocator;

public class AppStoreLink {
    public static String getStoreUrl(String id) {
        String url = "https://itunes.apple.com/app/id{id}?mt=8";

        if(TextUtils.isEmpty(id)) {
            id = ServiceLocator.get(StickerConfig.class).getId();
        }
        return url.replace("{id}", id);
    }
}
