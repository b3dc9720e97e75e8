package callback;

import java.util.List;

/**
 * Paged list loading. Loaders and listeners use several names for the same three events, so each
 * event is a chain of default methods: a call to a name reaches the first overridden name after
 * it. Loaded: onResult, onLoaded, onSuccess, onData, onPageLoaded. Failed: onError, onFailure,
 * onFailed, onLoadResult. Cached preview: onPreview, onPreviewLoaded, onCache, onCacheLoaded.
 */
public interface LoadCallback<T> {

    default void onResult(boolean refresh, boolean hasMore, List<T> data) {
        onLoaded(refresh, hasMore, data);
    }

    default void onLoaded(boolean refresh, boolean hasMore, List<T> data) {
        onSuccess(refresh, hasMore, data);
    }

    default void onSuccess(boolean refresh, boolean hasMore, List<T> data) {
        onData(refresh, hasMore, data);
    }

    default void onData(boolean refresh, boolean hasMore, List<T> data) {
        onPageLoaded(refresh, hasMore, data);
    }

    default void onPageLoaded(boolean refresh, boolean hasMore, List<T> data) {
    }

    default void onError(List<T> data, String message) {
        onFailure(data, message);
    }

    default void onFailure(List<T> data, String message) {
        onFailed(data, message);
    }

    default void onFailed(List<T> data, String message) {
        onLoadResult(data, message);
    }

    default void onLoadResult(List<T> data, String message) {
    }

    default void onPreview(List<T> data) {
        onPreviewLoaded(data);
    }

    default void onPreviewLoaded(List<T> data) {
        onCache(data);
    }

    default void onCache(List<T> data) {
        onCacheLoaded(data);
    }

    default void onCacheLoaded(List<T> data) {
    }
}
