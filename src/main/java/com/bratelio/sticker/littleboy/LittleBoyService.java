package com.bratelio.sticker.littleboy;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

/**
 * Background service started a while after launch. Its start request has no work to carry out, so
 * each start stops the service again at once.
 */
public class LittleBoyService extends Service {

    public static void startDelayed(Context context, long delayMillis) {
        final Context appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).postDelayed(() -> start(appContext), delayMillis);
    }

    public static void G(Context context, int delayMillis) {
        startDelayed(context, delayMillis);
    }

    /**
     * From Android O a background app may not start a service, so a start refused for that reason
     * is only logged.
     */
    private static void start(Context context) {
        try {
            context.startService(new Intent(context, LittleBoyService.class));
        } catch (IllegalStateException | SecurityException e) {
            Log.w("LittleBoyService", "start: ", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
