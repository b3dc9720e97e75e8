/*
 * Wraps Fresco's global image pipeline behind static calls, and each call that needs it first
 * makes sure Fresco is initialised, falling back to AppContext when no caller did so. View loads
 * end in load(ImageView, Uri), which calls ready() only for a SimpleDraweeView and otherwise hands
 * the uri to the view itself. The callback load subscribes to a decoded-image data source. The
 * cache lookups build the same encoded cache key Fresco uses and search the main disk cache, then
 * the small-image one. pauseLoading and ready work as a pair: any later load through this class
 * resumes a paused pipeline.
 */
package app.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.soloader.nativeloader.NativeLoader;
import com.facebook.soloader.nativeloader.SystemDelegate;

import java.io.File;

import app.image.ImageLoadCallback;
import db.AppContext;
import logging.Logger;

/**
 * Static front for Fresco. {@link #init(Context)} runs Fresco without its native code (Java
 * memory chunks and decoders), so it also works where the native libraries cannot load.
 */
public final class ImageLoader {

    private static final String TAG = "ImageLoader";

    private ImageLoader() {
    }

    /**
     * Synchronised so two threads racing through ensureInit cannot both initialise Fresco. The
     * hasBeenInitialized check makes every later call a no-op.
     */
    public static synchronized void init(Context context) {
        if (Fresco.hasBeenInitialized()) {
            return;
        }
        // Fresco is process-wide, so it gets the long-lived application context when one exists.
        Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        // Sets up NativeLoader with the plain system delegate only if nothing has set it up
        // already, and always before Fresco.initialize runs.
        NativeLoader.initIfUninitialized(new SystemDelegate());
        // Downsampling is what lets the ResizeOptions in loadThumbnail shrink the decoded bitmap
        // instead of decoding at full size.
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(appContext)
                .setDownsampleEnabled(true)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY);
        builder.experiment().setNativeCodeDisabled(true);
        Fresco.initialize(appContext, builder.build(), null, false);
    }

    /**
     * The check here is not synchronised, but init repeats it under the lock, so a race only costs
     * one extra call.
     */
    private static void ensureInit() {
        if (!Fresco.hasBeenInitialized()) {
            init(AppContext.getContext());
        }
    }

    /** Initialises Fresco if needed and lifts a {@link #pauseLoading()}. */
    private static void ready() {
        ensureInit();
        // A paused pipeline holds queued requests. Without this resume, a drawee load after
        // pauseLoading would stay blank until something else resumed it.
        if (Fresco.getImagePipeline().isPaused()) {
            Fresco.getImagePipeline().resume();
        }
    }

    /** Holds queued image requests until the next load through this class. */
    public static void pauseLoading() {
        // Pausing before initialisation does nothing, so Fresco is never started just to be
        // paused.
        if (Fresco.hasBeenInitialized()) {
            Fresco.getImagePipeline().pause();
        }
    }

    /**
     * A null or empty url becomes a null uri, which still reaches setImageURI and so clears what
     * the view showed.
     */
    public static void load(ImageView view, @Nullable String url) {
        load(view, toUri(url));
    }

    public static void load(ImageView view, @Nullable Uri uri) {
        if (view == null) {
            return;
        }
        // Only drawee views go through the pipeline. A plain ImageView resolves the uri itself, so
        // Fresco is not initialised or resumed for it.
        if (view instanceof SimpleDraweeView) {
            ready();
        }
        view.setImageURI(uri);
    }

    /**
     * The loadImage, display and asImage overloads all forward to load. Only the overload that
     * takes a name adds a content description.
     */
    public static void loadImage(ImageView view, @Nullable String url) {
        load(view, url);
    }

    public static void loadImage(ImageView view, @Nullable Uri uri) {
        load(view, uri);
    }

    public static void loadImage(ImageView view, @Nullable String url, @Nullable String name) {
        if (view != null) {
            // The description is set even when the url is empty and the view is cleared.
            view.setContentDescription(name);
        }
        load(view, url);
    }

    public static void display(ImageView view, @Nullable String url) {
        load(view, url);
    }

    public static void display(ImageView view, @Nullable Uri uri) {
        load(view, uri);
    }

    public static void asImage(ImageView view, @Nullable String url) {
        load(view, url);
    }

    public static void asImage(ImageView view, @Nullable Uri uri) {
        load(view, uri);
    }

    /**
     * Loads the avatar url; with no url the view keeps what it shows (callers set a default
     * avatar first). The name becomes the view's content description.
     */
    public static void loadAvatar(SimpleDraweeView view, @Nullable String url, @Nullable String name) {
        if (view == null) {
            return;
        }
        view.setContentDescription(name);
        // Returning before load matters: load with an empty url would clear the default avatar the
        // caller set.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        load(view, url);
    }

    /** Decodes the image at most at width x height pixels. */
    public static void loadThumbnail(SimpleDraweeView view, @Nullable String url, int width, int height) {
        if (view == null) {
            return;
        }
        Uri uri = toUri(url);
        // With a missing url or a non-positive size, this falls back to the plain load, which
        // clears the view for a null uri.
        if (uri == null || width <= 0 || height <= 0) {
            load(view, uri);
            return;
        }
        ready();
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
        // Passing the view's current controller lets the builder reuse it rather than discard it
        // on every bind.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(request)
                .build());
    }

    public static void loadThumb(SimpleDraweeView view, @Nullable String url, int width, int height) {
        loadThumbnail(view, url, width, height);
    }

    /**
     * Resumes the pipeline before handing out the builder, so controllers built by callers do not
     * sit behind a pause.
     */
    public static PipelineDraweeControllerBuilder newControllerBuilder() {
        ready();
        return Fresco.newDraweeControllerBuilder();
    }

    /**
     * Decodes the image and hands the bitmap to the callback on the pipeline's thread. The bitmap
     * is only valid inside {@link ImageLoadCallback#onLoaded}.
     */
    public static void load(@Nullable String url, final ImageLoadCallback callback) {
        Uri uri = toUri(url);
        if (uri == null) {
            // For an empty url the callback fails at once on the caller's thread, before Fresco is
            // touched.
            callback.onFailed();
            return;
        }
        ready();
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                .fetchDecodedImage(ImageRequest.fromUri(uri), null);
        // CallerThreadExecutor runs the subscriber on the thread that delivers the result.
        // Callback code must switch to the main thread itself before touching views.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                // A result that carries no bitmap is reported through onFailed, like a pipeline
                // failure.
                if (bitmap == null) {
                    callback.onFailed();
                } else {
                    callback.onLoaded(bitmap);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> source) {
                Logger.w(TAG, "load failed " + url);
                callback.onFailed();
            }
        }, CallerThreadExecutor.getInstance());
    }

    /** The file of the url in Fresco's disk caches, or null when it is not cached. */
    @Nullable
    public static File getCachedFile(Context context, @Nullable String url) {
        Uri uri = toUri(url);
        if (uri == null) {
            return null;
        }
        // Initialises with the caller's context rather than AppContext.
        if (!Fresco.hasBeenInitialized()) {
            init(context);
        }
        return findInDiskCache(uri);
    }

    @Nullable
    private static File findInDiskCache(Uri uri) {
        // The encoded cache key built here depends only on the source uri. It therefore matches
        // disk entries written by any earlier request for the same uri.
        CacheKey key = DefaultCacheKeyFactory.getInstance()
                .getEncodedCacheKey(ImageRequest.fromUri(uri), null);
        ImagePipelineFactory factory = ImagePipelineFactory.getInstance();
        // Images may sit in either disk cache, so a miss in the main cache is retried in the
        // small-image cache.
        BinaryResource resource = factory.getMainFileCache().getResource(key);
        if (resource == null) {
            resource = factory.getSmallImageFileCache().getResource(key);
        }
        // A resource that is not file-backed gives null, just as a cache miss does.
        if (resource instanceof FileBinaryResource) {
            return ((FileBinaryResource) resource).getFile();
        }
        return null;
    }

    @Nullable
    public static File getCacheFile(Context context, @Nullable String url) {
        return getCachedFile(context, url);
    }

    /** A file-scheme uri as its file, anything else as its cached file (or null). */
    @Nullable
    public static File fileFrom(@Nullable String uriString) {
        Uri uri = toUri(uriString);
        if (uri == null) {
            return null;
        }
        // A file uri is mapped straight to its path, with no Fresco initialisation and no check
        // that the file exists.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath() == null ? null : new File(uri.getPath());
        }
        // Every other scheme, including content uris, is looked up in the disk cache. That returns
        // null unless Fresco cached the image under that uri.
        ensureInit();
        return findInDiskCache(uri);
    }

    /** A network uri whose image is in the disk cache becomes the file uri of that copy. */
    public static Uri resolveUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // Non-network uris come back unchanged, without Fresco being initialised.
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return uri;
        }
        ensureInit();
        File file = findInDiskCache(uri);
        // The exists check means a cache entry whose file has gone falls back to the original
        // network uri.
        return file != null && file.exists() ? Uri.fromFile(file) : uri;
    }

    public static Uri resolveUri(@Nullable String url) {
        return resolveUri(toUri(url));
    }

    /**
     * resolve and both toImageUri overloads are aliases of resolveUri.
     */
    public static Uri resolve(Uri uri) {
        return resolveUri(uri);
    }

    public static Uri toImageUri(Uri uri) {
        return resolveUri(uri);
    }

    public static Uri toImageUri(@Nullable String url) {
        return resolveUri(url);
    }

    @Nullable
    private static Uri toUri(@Nullable String url) {
        // Uri.parse does not validate its input, so any non-empty string becomes a uri, possibly
        // with a null scheme. resolveUri returns such a uri unchanged, and fileFrom searches the
        // disk cache for it.
        return TextUtils.isEmpty(url) ? null : Uri.parse(url);
    }
}
