package sticker.host;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bratelio.sticker.data.config.HttpApisConf;
import com.calrolin.usercenter.UserCenter;

import app.config.ConfigLoader;
import app.service.ServiceLocator;
import config.AppConfig;
import qh.ConfigProvider;

/**
 * What HttpApiHelper needs, read live on every call: endpoint and cache age from ConfigLoader,
 * the auth token from UserCenter and the app tag from the registered ConfigProvider.
 */
public class ApiConfigImpl implements AppConfig {

    @NonNull
    @Override
    public HttpApisConf httpApis() {
        return ConfigLoader.getInstance().getHttpApisConf();
    }

    @Override
    public long cacheMillis() {
        return ConfigLoader.getInstance().getApiExpireTime();
    }

    @Nullable
    @Override
    public String authToken() {
        return UserCenter.getInstance().getApiAuthorization();
    }

    @NonNull
    @Override
    public String appHeader() {
        return ServiceLocator.get(ConfigProvider.class).getAppTag();
    }

    @Nullable
    @Override
    public String abTestValue() {
        return ConfigLoader.getInstance().getAbTest();
    }

    @Override
    public void clearAuth() {
        UserCenter.getInstance().clearApiAuthorization();
    }
}
