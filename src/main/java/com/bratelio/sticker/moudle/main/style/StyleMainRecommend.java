package com.bratelio.sticker.moudle.main.style;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.config.ConfigLoader;

/**
 * Which tabs the style home opens on, from the remote config value "main_recommend_conf": tab
 * keys separated by commas, outer tab first, e.g. "sticker,hd". Empty selects nothing.
 */
public class StyleMainRecommend {

    public static Config getConfig() {
        String value = null;
        try {
            value = ConfigLoader.getInstance().getMainRecommendConf();
        } catch (Exception ignore) {
        }
        return new Config(value);
    }

    public static class Config {
        private final Set<String> selectKeys = new HashSet<>();

        Config(String value) {
            if (TextUtils.isEmpty(value)) {
                return;
            }
            for (String key : value.split(",")) {
                String trimmed = key.trim();
                if (!trimmed.isEmpty()) {
                    selectKeys.add(trimmed.toLowerCase(Locale.ROOT));
                }
            }
        }

        /**
         * Compared ignoring case.
         */
        public boolean isSelectKey(String key) {
            return key != null && selectKeys.contains(key.toLowerCase(Locale.ROOT));
        }
    }
}
