/*
 * This is the contract the host app implements to supply its tag, debug flag, install time, user
 * id, tokens and HTTP API config. The token and push token may be null.
 */
package qh;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bratelio.sticker.data.config.HttpApisConf;

/**
 * Identity, user and config values the host app supplies.
 */
public interface ConfigProvider {

    @NonNull
    String getAppTag();

    boolean isDebug();

    long getInstallTime();

    @Nullable
    String getToken();

    @NonNull
    String getUserId();

    void refreshToken();

    @NonNull
    HttpApisConf getHttpApisConf();

    @Nullable
    String getPushToken();
}
