package sticker.host;

import androidx.annotation.NonNull;

import app.service.ServiceLocator;
import appinfo.AppInfo;
import qh.ConfigProvider;

/**
 * The app's name for the backend is the tag of the registered ConfigProvider.
 */
public class AppInfoImpl implements AppInfo {

    @NonNull
    @Override
    public String getAppName() {
        return ServiceLocator.get(ConfigProvider.class).getAppTag();
    }
}
