package com.bratelio.sticker.data.config;

import android.text.TextUtils;

import org.json.JSONObject;

import app.config.ConfigDefaults;
import settings.ConfigValues;

/**
 * The API endpoint: requests go to host + "/" + version + path, with timeout in ms. A new
 * instance reads the Remote Config value "http_apis" (a local override of that key wins, see
 * ConfigValues), field by field, and takes what is missing from ConfigDefaults.HTTP_APIS_DEFAULT.
 * Gson fills the fields of an instance it builds from JSON after this constructor has run.
 */
public class HttpApisConf {

    private String host;
    private String version;
    private int timeout;

    public HttpApisConf() {
        JSONObject defaults = parse(ConfigDefaults.HTTP_APIS_DEFAULT);
        JSONObject remote = parse(readRemote());
        host = pick(remote, defaults, "host");
        version = pick(remote, defaults, "version");
        timeout = remote.optInt("timeout", 0) > 0 ? remote.optInt("timeout") : defaults.optInt("timeout");
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getVersion() {
        return version;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Pack uploads use the same timeout as every other request.
     */
    public long getUploadPackTimeout() {
        return timeout;
    }

    /**
     * Sticker uploads use the same timeout as every other request.
     */
    public long getUploadStickerTimeout() {
        return timeout;
    }

    private static String readRemote() {
        try {
            return ConfigValues.getString(ConfigDefaults.HTTP_APIS);
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static String pick(JSONObject remote, JSONObject defaults, String name) {
        String value = remote.optString(name, "");
        return TextUtils.isEmpty(value) ? defaults.optString(name, "") : value;
    }

    private static JSONObject parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
