package com.bratelio.sticker.initializer;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Tells the app's processes apart by process name: the main process is named after the package,
 * the Firebase messaging process is "<package>:fcm", and any other name is a sub process.
 */
public final class InitializerCheck {
    private static final String FCM_PROCESS_SUFFIX = ":fcm";

    private static volatile String processName;

    private InitializerCheck() {
    }

    /**
     * A process whose name cannot be read counts as the main one.
     */
    public static boolean isMainProcess(Context context) {
        String name = getProcessName(context);
        return name == null || name.equals(context.getPackageName());
    }

    public static boolean isFcmProcess(Context context) {
        String name = getProcessName(context);
        return name != null && name.equals(context.getPackageName() + FCM_PROCESS_SUFFIX);
    }

    /**
     * Background jobs are scheduled only from the main process, where the app has been set up.
     */
    public static boolean isInitialized(Context context) {
        return context != null && isMainProcess(context);
    }

    public static boolean isReady(Context context) {
        return isInitialized(context);
    }

    /**
     * Drops Fresco's in-memory image caches when the system runs low on memory or the process is
     * in the background list. Merely hiding the UI keeps them, so a quick return shows images at
     * once.
     */
    public static void handleTrimMemory(int level) {
        boolean runningLow = level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW
                && level < ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN;
        if (!runningLow && level < ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            return;
        }
        if (Fresco.hasBeenInitialized()) {
            Fresco.getImagePipeline().clearMemoryCaches();
        }
    }

    private static String getProcessName(Context context) {
        String name = processName;
        if (name != null) {
            return name;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            name = Application.getProcessName();
        }
        if (name == null) {
            name = readFromActivityManager(context);
        }
        if (name == null) {
            name = readFromProc();
        }
        processName = name;
        return name;
    }

    private static String readFromActivityManager(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    private static String readFromProc() {
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] buffer = new byte[256];
            int length = in.read(buffer);
            if (length <= 0) {
                return null;
            }
            int end = 0;
            while (end < length && buffer[end] != 0) {
                end++;
            }
            String name = new String(buffer, 0, end, StandardCharsets.UTF_8).trim();
            return name.isEmpty() ? null : name;
        } catch (Exception e) {
            return null;
        }
    }
}
