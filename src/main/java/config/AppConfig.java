package config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bratelio.sticker.data.config.HttpApisConf;

/**
 * What the HTTP layer needs from the app: the API host, version and timeout, the cache age, the
 * auth token and the request headers.
 */
public interface AppConfig {

    @NonNull
    HttpApisConf httpApis();

    /**
     * Age in milliseconds after which a cached GET response is stale.
     */
    long cacheMillis();

    @Nullable
    String authToken();

    /**
     * Value of the x-sticker-app header.
     */
    @NonNull
    String appHeader();

    /**
     * Value of the x-abtest header; null or empty sends none.
     */
    @Nullable
    String abTestValue();

    /**
     * Drops the stored auth token after the server refused it.
     */
    void clearAuth();
}
