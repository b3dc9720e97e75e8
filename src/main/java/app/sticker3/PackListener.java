/*
 * Declares the callback contracts for sticker pack transfers: a generic listener with an accepts
 * filter and start, error, permission and progress events, download and upload variants that add
 * their own terminal callbacks, and a separate TransferCallback keyed by error code with an empty
 * adapter. StickerPackManager checks accepts before it forwards each event, so a listener only
 * sees packs it accepts.
 */
package app.sticker3;

import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.pojo.StickerPack;

/**
 * Callbacks for one pack transfer. accepts filters packs. StickerPackManager sends onStart first,
 * then any number of onProgress calls, then a terminal callback.
 */
public interface PackListener<E> {
    /**
     * Returning false hides every event for that pack from this listener, terminal ones included.
     */
    boolean accepts(E pack);

    void onStart(E pack);

    void onError(E pack, Throwable e);

    void onPermissionDenied(E pack);

    /**
     * notifyPendingProgress calls this with 0 and 0 to replay an in-flight transfer, so totalSize
     * can be zero.
     */
    void onProgress(E pack, long bytesWritten, long totalSize);

    abstract static interface PackDownloadListener<E extends OnlineStickerPack> extends PackListener<E> {

        void onDownloadSuccess(OnlineStickerPack onlinePack, StickerPack tempStickerPack);

        void onFailed(OnlineStickerPack onlinePack);
    }

    /**
     * Its accepts returns false, so StickerPackManager's fan-out loops never call its other
     * methods.
     */
    static class PackUploadStub implements PackUploadListener<StickerPack> {

        @Override
        public boolean accepts(StickerPack localPack) {
            return false;
        }

        @Override
        public void onUploadFailed(StickerPack stickerPack) {
        }

        @Override
        public void onUploadSuccess(StickerPack localPack, OnlineStickerPack onlinePack) {
            throw null;
        }

        @Override
        public void onStart(StickerPack stickerPack) {
            throw null;
        }

        @Override
        public void onError(StickerPack localPack, Throwable e) {

        }

        @Override
        public void onPermissionDenied(StickerPack localPack) {

        }

        @Override
        public void onProgress(StickerPack localPack, long bytesWritten, long totalSize) {

        }
    }

    static abstract interface PackUploadListener<E extends StickerPack> extends PackListener<E> {
        void onUploadFailed(StickerPack stickerPack);

        void onUploadSuccess(StickerPack localPack, OnlineStickerPack onlinePack);
    }

    /**
     * Every method is empty, so a subclass overrides only the events it needs.
     */
    static class TransferCallbackAdapter implements TransferCallback {

        @Override
        public void onError(int code, String message) {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onProgress(long size, long total) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess() {

        }
    }

    static abstract interface TransferCallback {

        void onError(int code, String message);

        void onCancel();

        void onComplete();

        void onProgress(long size, long total);

        void onStart();

        void onSuccess();
    }
}
