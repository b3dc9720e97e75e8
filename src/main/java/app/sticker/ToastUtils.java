/*
 * Shows toasts by posting a UiTask, so every toast is created on the main thread whichever thread
 * calls. One static Toast is kept, and each new toast cancels the previous one, so rapid messages
 * replace each other instead of queueing. The Res variants resolve their text through AppContext
 * before posting.
 */
package app.sticker;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

import app.share3.ShareActions;
import db.AppContext;
import tasks.UiTask;
import app.service.ServiceLocator;

public class ToastUtils {
    private static Toast toast;

    public static void showLongRes(Context context, @StringRes int resId) {
        String message = AppContext.getContext().getString(resId);
        showLong(context, message);
    }

    public static void showLong(Context context, String message) {
        showToastWithDuration(context, message, Toast.LENGTH_LONG);
    }

    public static void showShortRes(Context context, @StringRes int resId) {
        String message = AppContext.getContext().getString(resId);
        showShort(context, message);
    }

    public static void showShort(Context context, String message) {
        showToastWithDuration(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToastWithDuration(Context context, String message, int duration) {
        showToast(context, message, duration, false);
    }

    public static void showToast(Context context, String message, int duration, boolean needInstall) {
        app.sticker.ThreadUtils.postOnUi(new UiTask() {
            @Override
            public void execute() {
                // With needInstall set, nothing is shown unless the ShareActions service reports
                // isInstalled.
                if (needInstall && !ServiceLocator.get(ShareActions.class).isInstalled()){
                    return;
                }

                // The toast is built from AppContext's context, not from the context passed in.
                Context realContext = AppContext.getContext();
                try {
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(realContext, message, duration);
                    toast.show();
                } catch (Exception e) {
                    // The fallback toast is not stored, so the next call cannot cancel it.
                    Toast.makeText(AppContext.getContext(), message, duration).show();
                }
            }
        }, 0, 0);
    }
}
