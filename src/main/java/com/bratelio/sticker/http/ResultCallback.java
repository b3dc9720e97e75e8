package com.bratelio.sticker.http;

/**
 * Outcome of an API request. Failures pass along onError, onFailure, onFailed in that order, so
 * an implementation overriding any one of them receives calls made to the names before it
 * (HttpApiHelper calls onError; the API wrappers call onFailure).
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    default void onError(T result) {
        onFailure(result);
    }

    default void onFailure(T result) {
        onFailed(result);
    }

    default void onFailed(T result) {
    }
}
