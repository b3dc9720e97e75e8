package sticker.host;

import app.sticker.DebugUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config.ConfigLoader;

import com.calrolin.usercenter.UserCenter;
import com.bratelio.sticker.data.config.HttpApisConf;

import qh.ConfigProvider;

import app.sticker3.StickerPrefs;

/**
 * Supplies identity, user and config values; every getter reads live state, and nothing is cached
 * here.
 */
public class ConfigProviderImpl implements ConfigProvider {

    @NonNull
    @Override
    public String getAppTag() {
        // Fixed tag that identifies this app to the consumer.
        return "stickeyboard";
    }

    @Override
    public boolean isDebug() {
        return DebugUtils.isDebug();
    }

    @Override
    public long getInstallTime() {
        return ConfigLoader.getInstance().getInstallTime();
    }

    @Override
    public int getLaunchCount() {
        // Same launch counter that AppConfigImpl.getLaunchCount returns.
        return StickerPrefs.getLaunchCount();
    }

    @Nullable
    @Override
    public String getDebugTag() {
        return DebugUtils.getDebugTag();
    }

    @Override
    public long getConfigUpdateTime() {
        return ConfigLoader.getInstance().getConfigUpdateTime();
    }

    @Nullable
    @Override
    public String getToken() {
        // Nullable: callers must handle the case where UserCenter has no token.
        return UserCenter.getInstance().getToken();
    }

    @NonNull
    @Override
    public String getUserId() {
        return UserCenter.getInstance().getUserId();
    }

    @Override
    public void refreshToken() {
        // Delegates straight to UserCenter; getToken reflects the result only after that refresh
        // completes.
        UserCenter.getInstance().refreshToken();
    }

    @NonNull
    @Override
    public HttpApisConf getHttpApisConf() {
        return ConfigLoader.getInstance().getHttpApisConf();
    }

    @Nullable
    @Override
    public String getPushToken() {
        return  ConfigLoader.getInstance().getPushToken();
    }

    @Nullable
    @Override
    public long getServerTime() {
        return ConfigLoader.getInstance().getServerTime();
    }
}
