package upload;

import callback.LoadCallback;

/**
 * Result of an upload: the created items arrive through the LoadCallback chain (onResult reaches
 * onSuccess), a failure through onFailed with its reason.
 */
public interface UploadCallback<T> extends LoadCallback<T> {

    void onFailed(String reason);
}
