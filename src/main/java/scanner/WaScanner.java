package scanner;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import logging.Logger;
import storage.KeyValueStore;

/**
 * Debug tool: lists the files of a WhatsApp sticker folder to the log. The last scanned path is
 * kept; the default is WhatsApp's sticker folder under Android/media.
 */
public final class WaScanner {
    private static final String TAG = "WaScanner";
    private static final String KEY_SCAN_PATH = "super_man:wa_scan_path";

    private WaScanner() {
    }

    public static String getScanPath() {
        String path = KeyValueStore.getInstance().getString(KEY_SCAN_PATH);
        if (!TextUtils.isEmpty(path)) {
            return path;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Stickers";
    }

    public static void scan(String path) {
        KeyValueStore.getInstance().putString(KEY_SCAN_PATH, path);
        File[] files = new File(path).listFiles();
        if (files == null) {
            Logger.info(TAG, "scan " + path + ": not a readable directory");
            return;
        }
        Logger.info(TAG, "scan " + path + ": " + files.length + " files");
        for (File file : files) {
            Logger.info(TAG, file.getName() + " " + file.length());
        }
    }
}
