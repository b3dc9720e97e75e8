/*
 * Fetches a GIF, or opens the copy ImageLoader has cached for that URL, converts its bytes to WebP
 * with GifWebpConverter and writes them to the given sticker path. The method returns true only
 * when WebP bytes were written. A non-network URL, a failed fetch, a null conversion result or an
 * exception while reading or writing all give false, and once a stream was obtained it is closed
 * in the finally block.
 */
package app.helpers;

import android.webkit.URLUtil;

import app.sticker.DownloadUtils;
import app.sticker.FileUtils;
import app.sticker.GifWebpConverter;
import app.sticker.ImageLoader;
import com.calrolin.common.utils.DpUtils;
import db.AppContext;
import logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class GifStickerHelper {
    static final String TAG = "GifStickerHelper";

    public static boolean downloadGifAsSticker(String gifUrl, String stickerPath) {
        // URLUtil.isNetworkUrl accepts only http and https URLs, so anything else returns false
        // before any logging or I/O.
        if (!URLUtil.isNetworkUrl(gifUrl)) {
            return false;
        }
        Logger.debug(TAG, "downloadGifAsSticker start gifUrl=" + gifUrl + "; fileName=" + stickerPath);
        File cachedFile = ImageLoader.getCachedFile(AppContext.getContext(), gifUrl);
        InputStream fileInputStream = null;
        try {
            if (cachedFile != null) {
                fileInputStream = new FileInputStream(cachedFile);
            } else {
                DownloadUtils.StreamResult downloadResult = DownloadUtils.fetch(gifUrl, true);
                fileInputStream = downloadResult.stream;
            }
        } catch (Throwable e) {
            Logger.error(TAG, "download gif failed", e);
        }
        if (fileInputStream == null) {
            return false;
        }

        boolean success = false;
        try {
            // The buffer is sized by available() and filled by one read call, so the converter
            // receives whatever that single read returned.
            int len = fileInputStream.available();
            byte[] buffer = new byte[len];
            fileInputStream.read(buffer);
            buffer = GifWebpConverter.encodeGifToWebp(null, buffer, null);
            if (buffer != null) {
                FileUtils.writeBytes(stickerPath, buffer);
                success = true;
            }
        } catch (Exception e) {
            Logger.error(TAG, "save gif as webp failed", e);
        } finally {
            DpUtils.closeQuietly(fileInputStream);
        }

        return success;
    }
}
