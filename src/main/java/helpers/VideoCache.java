package helpers;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.calrolin.common.utils.DpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.sticker.ThreadUtils;
import db.AppContext;
import logging.Logger;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Banner videos kept in the app's cache dir, one file per url, named by the url's md5. load
 * downloads on a background thread and hands the local path to the callback on the main thread;
 * when the download fails the callback gets the url itself, to be streamed.
 */
public class VideoCache {
    private static final String TAG = "VideoCache";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public interface LoadCallback {
        void onLoaded(String path);
    }

    /**
     * The local path of an already downloaded video, or null.
     */
    @Nullable
    public String get(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File file = fileFor(url);
        return file.isFile() && file.length() > 0 ? file.getAbsolutePath() : null;
    }

    public void load(String url, LoadCallback callback) {
        if (TextUtils.isEmpty(url) || callback == null) {
            return;
        }
        ThreadUtils.runInBackground(() -> {
            String path = download(url);
            ThreadUtils.post(() -> callback.onLoaded(path != null ? path : url));
        });
    }

    @Nullable
    private static String download(String url) {
        File file = fileFor(url);
        File tmp = new File(file.getPath() + ".tmp");
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            Request request = new Request.Builder().url(url).build();
            try (Response response = CLIENT.newCall(request).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    return null;
                }
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
            if (tmp.renameTo(file)) {
                return file.getAbsolutePath();
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
        tmp.delete();
        return null;
    }

    private static File fileFor(String url) {
        return new File(new File(AppContext.get().getCacheDir(), "banner_video"), DpUtils.md5(url));
    }
}
