/*
 * Downloads a URL into an InputStream, optionally through a file cache in the app cache
 * directory's Download folder, keyed by the URL's DpUtils hash. fetch checks the cache first. On a
 * miss it issues an asynchronous OkHttp request and blocks the calling thread on a CountDownGate
 * until the callback fills a Holder or 30 seconds pass. The openStream overloads unwrap the stream
 * from the StreamResult and return null when fetch produced nothing.
 */
package app.sticker;

import text.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import com.bratelio.sticker.http.HttpApiHelper;
import com.calrolin.common.utils.DpUtils;
import db.AppContext;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import logging.Logger;

public class DownloadUtils {
    /**
     * Skips empty URLs, null data and an unavailable cache folder; otherwise the whole body goes
     * to the file named by the URL's hash.
     */
    private static void putCache(final String url, final byte[] data){
        if (StringUtils.isEmpty(url) || data == null){
            return;
        }
        String key = DpUtils.hash(url);
        Logger.i("DownloadUtils", "putCache: key=" + key +"; url=" + url);
        String cacheFile = getCacheFilePath(key);
        if (StringUtils.isEmpty(cacheFile)){
            return;
        }

        FileUtils.writeBytes(cacheFile, data);
    }

    /**
     * Never consults the cache; behaves as openStream(url, false).
     */
    public static InputStream openStream(final String url) {
        StreamResult result = fetch(url, false);
        if (result == null){
            return null;
        }else {
            return result.stream;
        }
    }

    public static InputStream openStream(final String url, final boolean cacheAble) {
        StreamResult result = fetch(url, cacheAble);
        if (result == null){
            return null;
        }else {
            return result.stream;
        }
    }

    /**
     * A cache hit returns at once with contentLength 0. On a miss the result is null when the
     * request fails, the status is unsuccessful, the body is missing, or nothing was set before
     * the 30-second wait ended.
     */
    public static StreamResult fetch(final String url, final boolean cacheAble) {
        if (cacheAble){
            InputStream input = getCache(url);
            if (input != null){
                Logger.verbose("DownloadUtils", "download: hit cache=>" + url);
                return new StreamResult(input, 0);
            }
        }

        final ThreadUtils.CountDownGate gate = ThreadUtils.newCountDownGate(1);
        final ThreadUtils.Holder<StreamResult> holder = new ThreadUtils.Holder<>();

        // The client's own 8-second connect and read timeouts end a stalled request well before
        // the 30-second gate wait.
        OkHttpClient client = HttpApiHelper.INSTANCE.newClientBuilder(10 * 1000L)
                .connectTimeout(8, TimeUnit.SECONDS).readTimeout(8, TimeUnit.SECONDS).build();

        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Counting down on failure releases the waiting caller at once with a null result,
                // rather than making it sit out the full timeout.
                gate.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null){
                    if (cacheAble){
                        // The body is read fully into memory so the same bytes can go both to the
                        // cache file and to a ByteArrayInputStream; OkHttp reports contentLength
                        // as -1 when the server sent none.
                        byte[] buffer = response.body().bytes();
                        putCache(url, buffer);
                        holder.setValue(new StreamResult(new ByteArrayInputStream(buffer), response.body().contentLength()));
                    }else {
                        // The live network stream is handed out unbuffered; the caller owns it and
                        // must close it to release the connection.
                        holder.setValue(new StreamResult(response.body().byteStream(), response.body().contentLength()));
                    }
                } else {
                    // Closing the unused response frees its connection; the holder stays empty, so
                    // fetch returns null.
                    response.close();
                }

                gate.countDown();
            }
        });

        // Blocks the calling thread for up to 30 seconds; on the main thread this would freeze the
        // UI for that long.
        gate.await(30*1000L);
        return holder.getValue();
    }

    private static InputStream getCache(final String url){
        if (StringUtils.isEmpty(url)){
            return null;
        }

        String key = DpUtils.hash(url);
        Logger.i("DownloadUtils", "getCache: key=" + key + "; url=" + url);
        try {
            String cacheFileName = getCacheFilePath(key);
            if (StringUtils.isEmpty(cacheFileName)){
                return null;
            }

            File cacheFile = new File(cacheFileName);
            if (!cacheFile.exists()){
                return null;
            }

            // A zero-length file is a bad entry: it is deleted, opening it then fails, and the
            // catch turns that into a cache miss (null).
            if (cacheFile.length() < 1L){
                cacheFile.delete();
            }
            return new FileInputStream(cacheFile);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Creates the Download folder on first use; if that fails it returns null, and both cache
     * paths then skip caching.
     */
    private static String getCacheFilePath(String key) {
        String path = AppContext.getContext().getCacheDir().getAbsolutePath() + "/Download";
        File cacheDir = new File(path);
        if (!cacheDir.exists()){
            if (!cacheDir.mkdir()) {
                Logger.warn("DownloadUtils", "prepareDownloadData: create cache dir failed");
                return null;
            }
        }

        return path + "/" + key;
    }

    /**
     * contentLength is 0 for cache hits and the response's declared length otherwise, so it is not
     * a dependable size.
     */
    public static class StreamResult {
        public long contentLength;
        public InputStream stream;

        public StreamResult(InputStream input, long contentLength) {
            this.contentLength = contentLength;
            stream = input;
        }
    }
}
