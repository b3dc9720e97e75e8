package app.service;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import appservice.AppService;
import appservice.AppServiceImpl;

public class ServiceLocator {
    private static volatile AppService instance;

    public static AppService getInstance(Context context) {
        if (instance == null) {
            // The service is created on the first call; once it exists, later calls ignore their
            // context argument and return the same instance.
            instance = createService(context);
        }
        return instance;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static AppService createService(Context context) {
        return new AppServiceImpl(context);
    }
}
