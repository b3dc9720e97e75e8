package appservice;

import android.content.Context;

/**
 * The AppService over the application context.
 */
public class AppServiceImpl implements AppService {
    private final Context context;

    public AppServiceImpl(Context context) {
        this.context = context.getApplicationContext();
    }
}
