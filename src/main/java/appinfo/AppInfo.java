package appinfo;

import androidx.annotation.NonNull;

public interface AppInfo {

    /**
     * Name that identifies this app to the backend.
     */
    @NonNull
    String getAppName();
}
