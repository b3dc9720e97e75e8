/*
 * Downloads a URL to a temporary file on a background thread and reports the file path or an error
 * through ZipCallback; the cache and fetch methods hand their work to StickerFiles. downloadToFile
 * reports code 1 when no stream opens and code 2, with the throwable's message, for any failure
 * after that. The callback may be null.
 */
package app.sticker3;

import app.sticker.DownloadUtils;
import cache.CacheKeyBuilder;

import com.calrolin.common.utils.DpUtils;
import app.sticker.ThreadUtils;
import com.bratelio.sticker.pojo.OnlineSticker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.UUID;

public class ZipDownloader {
    private static void downloadToFile(String url, ZipCallback callback) {
        InputStream in = null;
        ByteArrayOutputStream out = null;
        FileOutputStream fos = null;
        try {
            in = DownloadUtils.openStream(url);
            if (in == null) {
                if(callback != null) {
                    callback.onError(1, "download failed 1");
                }
                return;
            }

            // The suffix is used as given, so the name ends in zip with no dot before it.
            File file = File.createTempFile(UUID.randomUUID().toString(), "zip");
            // The whole body is buffered in memory before the file is written.
            out = new ByteArrayOutputStream();
            byte[] buf = new byte[100];
            while (true) {
                int n = in.read(buf, 0, buf.length);
                // read returns -1 at the end of the stream, which ends the loop.
                if (n <= 0) {
                    break;
                }
                out.write(buf, 0, n);
            }
            byte[] byteArray = out.toByteArray();
            fos = new FileOutputStream(file);
            fos.write(byteArray);
            if(callback != null) {
                callback.onDownloaded(file.getAbsolutePath());
            }
        } catch (Throwable t) {
            if(callback != null) {
                callback.onError(2, t.getMessage());
            }
        } finally {
            DpUtils.closeQuietly(in);
            DpUtils.closeQuietly(out);
            DpUtils.closeQuietly(fos);
        }
    }

    public static void downloadAsync(String url, ZipCallback callback) {
        // The callback therefore runs on the worker thread, not on the caller's thread.
        ThreadUtils.execute(()-> downloadToFile(url, callback));
    }

    public static boolean isCached(OnlineSticker sticker) {
        return isCachedFile(sticker.getId(), sticker.getUrl());
    }

    public static boolean isCachedFile(String stickerId, String url) {
        // A sticker counts as cached when StickerFiles.cacheSticker returns non-null.
        return StickerFiles.cacheSticker(stickerId, url) != null;
    }

    public static void fetchTo(String stickerId, String identifier, ZipCallback callback) {
        StickerFiles.uploadSticker(stickerId, identifier, callback);
    }

    public static boolean isInCache(CacheKeyBuilder builder, String zipFilePath) {
        return StickerFiles.uploadStickerSync(builder, zipFilePath);
    }

    public interface ZipCallback {
        void onDownloaded(String filePath);
        void onError(int code, String msg);
    }
}
