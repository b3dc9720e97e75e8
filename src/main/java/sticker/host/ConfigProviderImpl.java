/*
 * Supplies the app tag, debug flag, install time, user credentials, HTTP settings and push token
 * to a ConfigProvider consumer. Only the app tag is fixed; every other value is read again on each
 * call from DebugUtils, ConfigLoader, UserCenter or KeyValueStore.
 */
package sticker.host;

import app.sticker.DebugUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config.ConfigLoader;

import com.calrolin.usercenter.UserCenter;
import com.bratelio.sticker.data.config.HttpApisConf;

import qh.ConfigProvider;

import storage.KeyValueStore;

public class ConfigProviderImpl implements ConfigProvider {

    @NonNull
    @Override
    public String getAppTag() {
        return "stickeyboard";
    }

    @Override
    public boolean isDebug() {
        return DebugUtils.isDebugMode();
    }

    @Override
    public long getInstallTime() {
        return ConfigLoader.getInstance().getFirstInstallTime();
    }

    @Nullable
    @Override
    public String getToken() {
        // May return null, as the annotation allows; refreshToken clears this value in UserCenter.
        return UserCenter.getInstance().getApiAuthorization();
    }

    @NonNull
    @Override
    public String getUserId() {
        return UserCenter.getInstance().getUserId();
    }

    @Override
    public void refreshToken() {
        // Drops UserCenter's cached token, so the next getToken fetches a fresh one.
        UserCenter.getInstance().clearApiAuthorization();
    }

    @NonNull
    @Override
    public HttpApisConf getHttpApisConf() {
        // Looked up again on each call, so a newer HttpApisConf held by ConfigLoader shows up on
        // the next call.
        return ConfigLoader.getInstance().getHttpApisConf();
    }

    @Nullable
    @Override
    public String getPushToken() {
        // The FCM token, stored by UserCenter under "device_id".
        return KeyValueStore.getInstance().getString("device_id");
    }
}
