package pb;

import android.app.Application;
import android.content.Context;

import db.AppContext;
import pc.ActivityTracker;

/**
 * Base Application of every process. The app context is handed to AppContext as soon as the base
 * context is attached, before the subclass runs any of its own start-up code; onCreate registers
 * ActivityTracker for the activity callbacks.
 */
public class BaseApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppContext.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
    }
}
