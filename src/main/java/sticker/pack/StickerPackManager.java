/*
 * Runs sticker pack flows as RxJava Observables and reports their outcome to listener callbacks.
 * Opening the editor parks the emitter and the pack in static fields before handing the pack to
 * WhatsAppHelper; onPayResult later completes or fails that emitter. Uploading concatenates a
 * login step, which may park its emitter until onLoginResult, with an export through
 * UgcPackHelper. Downloading concatenates a constant true with a download. The parked emitters are
 * single static fields, so only one editor flow and one login flow can wait at a time, and
 * starting another replaces the waiting one.
 */
package sticker.pack;

import android.util.Pair;

import androidx.fragment.app.FragmentActivity;

import app.helpers.WhatsAppHelper;
import app.sticker3.PackListener;
import app.sticker3.UgcPackHelper;

import com.calrolin.usercenter.User;
import com.calrolin.usercenter.UserCenter;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.pojo.StickerPack;

import errors.CancelException;
import errors.ErrorCodeException;
import errors.PermissionDeniedException;
import errors.UploadException;

import io.reactivex.Emitter;
import io.reactivex.Observable;

import logging.Logger;

public class StickerPackManager {

    /**
     * Pack waiting for onPayResult; it is set and cleared together with mPackObserver.
     */
    private static StickerPack mPendingStickerPack;
    private static Emitter<Pair<Integer, StickerPack>> mPackObserver;

    /**
     * Emitter of the upload flow's login step while the login dialog is open; onLoginResult
     * consumes it once.
     */
    private static Emitter<User> mLoginObserver;

    private static void checkEditorPermission(FragmentActivity activity, StickerPack stickerPack, Emitter emitter) throws Exception {
        // Parked before the launch: in keyboard mode addStickerPack reports the result at once.
        mPackObserver = emitter;
        mPendingStickerPack = stickerPack;
        // A false return means the pack was not handed over, so the parked state is cleared and
        // the flow fails with code 1 at once.
        if (!WhatsAppHelper.addStickerPack(activity, stickerPack, "editor")) {
            mPackObserver = null;
            mPendingStickerPack = null;
            emitter.onError(new ErrorCodeException(1));
        }
    }

    /**
     * The emitted pair is ignored; any emission counts as success.
     */
    private static void onEditorSuccess(PackListener.TransferCallback callback, Object o) throws Exception {
        callback.onSuccess();
    }

    private static void onEditorError(PackListener.TransferCallback callback, Object throwable) throws Exception {
        // Only these two error types reach the callback; any other throwable ends the flow with no
        // callback.
        if (throwable instanceof ErrorCodeException) {
            ErrorCodeException codeException = (ErrorCodeException) throwable;
            callback.onError(codeException.getCode(), "1111");
        } else if (throwable instanceof CancelException) {
            callback.onCancel();
        }
    }

    private static void checkEditorAccess(FragmentActivity activity, StickerPack stickerPack, Emitter emitter) throws Exception {
        // Parked before the launch: in keyboard mode the result (onPayResult) arrives during it.
        mPackObserver = emitter;
        mPendingStickerPack = stickerPack;
        // Same parking as checkEditorPermission, but the pack goes through addStickerPackToWA.
        if (!WhatsAppHelper.addStickerPackToWA(activity, stickerPack, "editor", true)) {
            mPackObserver = null;
            mPendingStickerPack = null;
            emitter.onError(new ErrorCodeException(1));
        }
    }

    private static void onEditorSuccessWithLogin(PackListener.TransferCallback callback, Object o) throws Exception {
        callback.onSuccess();
    }

    /**
     * Same mapping as onEditorError, used by openEditorWithLogin.
     */
    private static void notifyEditorFailure(PackListener.TransferCallback callback, Object throwable) throws Exception {
        if (throwable instanceof ErrorCodeException) {
            ErrorCodeException codeException = (ErrorCodeException) throwable;
            callback.onError(codeException.getCode(), "1111");
        } else if (throwable instanceof CancelException) {
            callback.onCancel();
        }
    }

    public static void onLoginResult(boolean result) {
        // Nothing is waiting when loginAndGetUser never opened the dialog or when a result was
        // already delivered.
        if (mLoginObserver == null) {
            return;
        }
        if (result) {
            mLoginObserver.onNext(UserCenter.getInstance().getCurrentUser());
            mLoginObserver.onComplete();
        } else {
            mLoginObserver.onError(new Exception("login failed"));
        }
        // Cleared so that a repeated result cannot emit on a finished emitter.
        mLoginObserver = null;
    }

    public static void onPayResult(int resultCode) {
        // Both parked values must be present; a result that arrives with no pending editor flow is
        // ignored.
        if (mPackObserver == null || mPendingStickerPack == null) {
            return;
        }
        // 3000: success, 3001: cancelled
        if (resultCode == 3000) {
            mPackObserver.onNext(new Pair<>(resultCode, mPendingStickerPack));
            mPackObserver.onComplete();
        } else if (resultCode == 3001) {
            mPackObserver.onError(new CancelException());
        } else {
            // Any other code fails with ErrorCodeException(2), which the editor error handlers
            // pass on as code 2.
            mPackObserver.onError(new ErrorCodeException(2));
        }
        // Clearing after every outcome means each parked flow finishes only once.
        mPackObserver = null;
        mPendingStickerPack = null;
    }

    public static void openEditor(FragmentActivity activity, StickerPack stickerPack, PackListener.TransferCallback callback) {
        // Observable.create runs checkEditorPermission when subscribe is called, so the pack is
        // handed over on the calling thread before openEditor returns.
        Observable<Pair<Integer, StickerPack>> checkEditorObservable = Observable.create(emitter -> checkEditorPermission(activity, stickerPack, emitter));
        checkEditorObservable
                .subscribe(o -> onEditorSuccess(callback, o),
                        throwable -> onEditorError(callback, throwable));
    }

    public static void openEditorWithLogin(FragmentActivity activity, StickerPack stickerPack, PackListener.TransferCallback callback) {
        // Same flow as openEditor, but through checkEditorAccess and its matching handlers.
        Observable<Pair<Integer, StickerPack>> checkEditorObservable = Observable.create(emitter -> checkEditorAccess(activity, stickerPack, emitter));
        checkEditorObservable
                .subscribe(o -> onEditorSuccessWithLogin(callback, o),
                        throwable -> notifyEditorFailure(callback, throwable));
    }

    /**
     * skipLogin skips the state check and emits the current user without showing the dialog.
     * Otherwise a user who is not logged in gets the dialog, and the emitter waits for
     * onLoginResult.
     */
    private static void loginAndGetUser(boolean skipLogin, FragmentActivity activity, Emitter<User> emitter) throws Exception {
        if (!skipLogin) {
            UserCenter.LoginState loginState = UserCenter.getInstance().getLoginState();
            if (loginState != UserCenter.LoginState.NOT_LOGIN) {
                // no need login
                emitter.onNext(UserCenter.getInstance().getCurrentUser());
                emitter.onComplete();
            } else {
                // The flow now pauses; concat subscribes to the export only after onLoginResult
                // completes this emitter, and a login error ends the upload.
                mLoginObserver = emitter;
                UserCenter.showLoginDialog(activity.getSupportFragmentManager(), 3, "Unknown", null);
            }
        } else {
            emitter.onNext(UserCenter.getInstance().getCurrentUser());
            emitter.onComplete();
        }
    }

    private static void fetchStickerPack(StickerPack stickerPack, boolean isPrivate, Emitter emitter) throws Exception {
        // Export failures become UploadException carrying errCode, which onAddPackError maps to
        // onUploadFailed.
        UgcPackHelper.exportPack(stickerPack, isPrivate, new UgcPackHelper.ExportCallback() {
            @Override
            public void onError(int errCode) {
                emitter.onError(new UploadException(errCode));
            }

            @Override
            public void onSuccess(OnlineStickerPack onlineStickerPack) {
                emitter.onNext(onlineStickerPack);
                emitter.onComplete();
            }
        });
    }

    /**
     * Receives each emission of the concatenated flow. The User from the login step matches
     * neither branch and is skipped, so only the exported pack reaches onUploadSuccess. An
     * exception thrown here is routed by RxJava to the error consumer, so a false Boolean ends in
     * onPermissionDenied.
     */
    private static void onAddPackResult(PackListener.PackUploadListener packUploadListener, StickerPack hotPack, Object response) throws Exception {
        if (response instanceof Boolean) {
            if (!(boolean) response) {
                throw new PermissionDeniedException();
            }
        }
        if (response instanceof OnlineStickerPack) {
            OnlineStickerPack onlineStickerPack = (OnlineStickerPack) response;
            if (packUploadListener != null) {
                packUploadListener.onUploadSuccess(hotPack, onlineStickerPack);
            }
        }
    }

    private static void onAddPackError(PackListener.PackUploadListener packUploadListener, StickerPack hotPack, Object throwable) throws Exception {
        if (packUploadListener == null) {
            return;
        }
        // UploadException comes from the export step; a failed login arrives as a plain Exception
        // and goes to onError.
        if (throwable instanceof PermissionDeniedException) {
            packUploadListener.onPermissionDenied(hotPack);
        } else if (throwable instanceof UploadException) {
            packUploadListener.onUploadFailed(hotPack);
        } else {
            packUploadListener.onError(hotPack, (Throwable) throwable);
        }
    }

    /**
     * onStart runs before the null check, so packUploadListener must never be null here. Later
     * handlers still tolerate null.
     */
    public static void addStickerPack(FragmentActivity activity,
                                      StickerPack hotPack, boolean isPrivate, boolean anonymous, PackListener.PackUploadListener packUploadListener) {
        packUploadListener.onStart(hotPack);

        if (hotPack == null) {
            packUploadListener.onError(hotPack, new NullPointerException("sticker must be not null"));
            return;
        }

        // isPrivate is passed as skipLogin, so a private upload emits the current user without a
        // login check; concat starts the export only after the login step completes.
        Observable<User> loginObservable = createLoginObservable(activity, isPrivate, anonymous);
        Observable<OnlineStickerPack> onlineObservable = createFetchObservable(hotPack, isPrivate);
        Observable.concat(loginObservable, onlineObservable)
                .subscribe(o -> onAddPackResult(packUploadListener, hotPack, o),
                        throwable -> onAddPackError(packUploadListener, hotPack, throwable));

    }

    /**
     * permObservable emits true first, which passes the Boolean check; the downloaded StickerPack
     * comes second and goes to onDownloadSuccess.
     */
    private static void onOnlinePackResult(PackListener.PackDownloadListener packDownloadListener, OnlineStickerPack onlineStickerPack, Object response) throws Exception {
        if (response instanceof Boolean) {
            if (!(boolean) response) {
                throw new PermissionDeniedException();
            }
        }
        if (response instanceof StickerPack) {
            StickerPack stickerPack = (StickerPack) response;
            if (packDownloadListener != null) {
                packDownloadListener.onDownloadSuccess(onlineStickerPack, stickerPack);
            }
        }
    }

    private static void onOnlinePackError(PackListener.PackDownloadListener packDownloadListener, OnlineStickerPack onlineStickerPack, Object throwable) throws Exception {
        if (packDownloadListener == null) {
            return;
        }
        // An exception thrown by the listener is logged here and does not propagate, unlike in
        // onAddPackError.
        try {
            if (throwable instanceof PermissionDeniedException) {
                packDownloadListener.onPermissionDenied(onlineStickerPack);
            } else if (throwable instanceof UploadException) {
                packDownloadListener.onFailed(onlineStickerPack);
            } else {
                packDownloadListener.onError(onlineStickerPack, (Throwable) throwable);
            }
        } catch (Exception e) {
            Logger.error("ObservableHelper", e);
        }
    }

    private static void fetchOnlinePack(OnlineStickerPack onlineStickerPack, PackListener.PackDownloadListener packDownloadListener, Emitter emitter) throws Exception {
        // Download failures become UploadException, so onOnlinePackError calls onFailed with the
        // online pack.
        UgcPackHelper.downloadPack(onlineStickerPack, new UgcPackHelper.PackCallback() {
            @Override
            public void onError(int errCode) {
                emitter.onError(new UploadException(errCode));
            }

            @Override
            public void onSuccess(StickerPack stickerPack) {
                emitter.onNext(stickerPack);
                emitter.onComplete();
            }
        });
    }

    private static Observable createOnlineFetch(OnlineStickerPack onlineStickerPack, PackListener.PackDownloadListener packDownloadListener) {
        return Observable.create((emitter) -> fetchOnlinePack(onlineStickerPack, packDownloadListener, emitter));
    }

    /**
     * As with addStickerPack, the listener must be non-null because onStart runs before the null
     * check.
     */
    public static void getOnlinePack(FragmentActivity activity, OnlineStickerPack onlineStickerPack, PackListener.PackDownloadListener<OnlineStickerPack> packDownloadListener) {
        packDownloadListener.onStart(onlineStickerPack);
        if (onlineStickerPack == null) {
            packDownloadListener.onError(onlineStickerPack, new NullPointerException("online sticker must be not null"));
            return;
        }
        // Always emits true, so the Boolean check passes and concat moves straight on to the
        // download.
        Observable<Boolean> permObservable = Observable.just(true);
        Observable onlineObservable = createOnlineFetch(onlineStickerPack, packDownloadListener);
        Observable.concat(permObservable, onlineObservable)
                .subscribe(o -> onOnlinePackResult(packDownloadListener, onlineStickerPack, o),
                        throwable -> onOnlinePackError(packDownloadListener, onlineStickerPack, throwable));
    }

    private static Observable<User> createLoginObservable(FragmentActivity activity, boolean skipLogin, boolean anonymous) {
        // Deferred: loginAndGetUser runs only when concat subscribes to this observable.
        return Observable.create((emitter) -> loginAndGetUser(skipLogin, activity, emitter));
    }

    private static Observable<OnlineStickerPack> createFetchObservable(StickerPack hotPack, boolean isPrivate) {
        // Also deferred, so the export starts only once concat reaches it after the login step has
        // completed.
        return Observable.create((emitter) -> fetchStickerPack(hotPack, isPrivate, emitter));
    }
}
