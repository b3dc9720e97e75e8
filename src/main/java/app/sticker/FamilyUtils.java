/*
 * Sends an explicit broadcast to a fixed receiver class inside another installed package. It runs
 * on the background pool, so the package lookup and the send stay off the caller's thread. The
 * intent carries this app's app_key string as the portal extra, and only receivers holding a
 * permission chosen per target get it.
 */
package app.sticker;

import text.StringUtils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.wastickerkit.keyboard.R;

import app.task.BackgroundTask;
import logging.Logger;

public class FamilyUtils {

    public static void sendLittleBoyBroadcast(final Context context, final String packageName){
        app.sticker.ThreadUtils.postInBackground(new BackgroundTask() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent("com.bratelio.sticker.LT_ACTION");
                    // Lets the broadcast reach a package in the stopped state, such as one never
                    // launched or force-stopped.
                    intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    intent.setComponent(new ComponentName(packageName, "com.bratelio.sticker.littleboy.LittleBoyBroadcastReceiver"));
                    intent.setPackage(packageName);
                    intent.putExtra("portal", context.getString(R.string.app_key));
                    // older versions of the text sticker app still expect the legacy permission
                    String permission = packageName + ".LT";
                    try {
                        // If the lookup throws, for example because the target is not installed,
                        // the default permission is kept and the broadcast is still attempted.
                        PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 16384);
                        // Only this one package, at versionCode 200268 or below, switches to the
                        // fixed permission name.
                        if (StringUtils.equals("com.dratetia.textsticker", packageName) && pi.versionCode <= 200268){
                            permission = "com.bratelio.sticker.LT";
                        }
                    } catch (Exception e) {
                        Logger.logCaught("FamilyUtils", "br: ", e);
                    }
                    // Receivers lacking the chosen permission do not get the intent; any failure
                    // is logged, not rethrown.
                    context.sendBroadcast(intent, permission);
                } catch (Exception e) {
                    Logger.logCaught("FamilyUtils", "br: ", e);
                }
            }
        }, 0);
    }
}
