/*
 * Every public entry funnels into show or hideLoading. show finds the Activity behind the Context
 * and keeps at most one LoadingDialog per activity in SHOWN. It reuses that dialog while it is
 * showing, rewrites its message, cancel flags and cancel callback on each call, and can arm a
 * timeout on the main handler. hideLoading drops the activity's entry and dismisses its dialog;
 * the delayed variants post hideLoading for later.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.wastickerkit.keyboard.R;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A loading toast: a small dialog with a spinner and an optional message, one per activity.
 * Call from the main thread.
 */
public final class ToastHelper {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Weak keys let an activity that is gone drop out of the map; the map is not synchronized, and
     * show touches it only after hopping to the main thread.
     */
    private static final Map<Activity, LoadingDialog> SHOWN = new WeakHashMap<>();

    private ToastHelper() {
    }

    public static void showLoading(Context context) {
        show(context, null, false, false, 0, null);
    }

    public static void showLoading(Context context, String message, boolean cancelable) {
        show(context, message, cancelable, cancelable, 0, null);
    }

    /** Shows the loading toast (or keeps the one shown) and dismisses it after timeoutMs. */
    public static void showLoadingWithTimeout(Context context, long timeoutMs) {
        show(context, null, false, false, timeoutMs, null);
    }

    /**
     * A loading toast the user can cancel with back (and with a touch outside when
     * cancelOnTouchOutside); cancelling runs onCancel. It is dismissed after timeoutMs.
     */
    public static void showToast(Context context, String message, boolean cancelOnTouchOutside,
                                 long timeoutMs, @Nullable Runnable onCancel) {
        // The toast is cancelable only when onCancel is given, so with onCancel null a true
        // cancelOnTouchOutside still leaves it uncancelable, because a touch outside also needs
        // cancelable.
        show(context, message, onCancel != null, cancelOnTouchOutside, timeoutMs, onCancel);
    }

    public static void showCancelable(Context context, String message, boolean cancelOnTouchOutside,
                                      long timeoutMs, @Nullable Runnable onCancel) {
        showToast(context, message, cancelOnTouchOutside, timeoutMs, onCancel);
    }

    public static void showWithCallback(Context context, String message, boolean cancelOnTouchOutside,
                                        long timeoutMs, @Nullable Runnable onCancel) {
        showToast(context, message, cancelOnTouchOutside, timeoutMs, onCancel);
    }

    public static void hideLoading(Context context) {
        Activity activity = findActivity(context);
        if (activity == null) {
            return;
        }
        // The entry is removed first, so a later show builds a new dialog; the dismiss itself is
        // skipped when the activity is finishing or the dialog is already hidden.
        Dialog dialog = SHOWN.remove(activity);
        if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }

    public static void dismissLoading(Context context) {
        hideLoading(context);
    }

    public static void dismiss(Context context) {
        hideLoading(context);
    }

    public static void dismissDelayed(Context context, long delayMs) {
        // Runs hideLoading after the delay, so it closes whatever dialog the activity has at that
        // moment, even one shown after this call.
        MAIN.postDelayed(() -> hideLoading(context), delayMs);
    }

    public static void dismissLoading(Context context, long delayMs) {
        dismissDelayed(context, delayMs);
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private String message;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public void show() {
            ToastHelper.show(context, message, false, false, 0, null);
        }

        public void dismiss() {
            hideLoading(context);
        }
    }

    /**
     * Keeps the message TextView so show can update it without a lookup; the transparent window
     * leaves bg_dialog as the visible card.
     */
    private static final class LoadingDialog extends Dialog {
        private final TextView text;

        LoadingDialog(Activity activity, View content, TextView text) {
            super(activity);
            this.text = text;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(content);
            Window window = getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    private static void show(Context context, @Nullable String message, boolean cancelable,
                             boolean cancelOnTouchOutside, long timeoutMs, @Nullable Runnable onCancel) {
        // Callers on a background thread (a form's submit task) get the dialog on the main thread.
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(
                    () -> show(context, message, cancelable, cancelOnTouchOutside, timeoutMs, onCancel));
            return;
        }
        final Activity activity = findActivity(context);
        // A missing, finishing or destroyed activity gets no dialog and no timeout.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        LoadingDialog dialog = SHOWN.get(activity);
        // A stored dialog that is no longer showing, because another path dismissed it, is
        // replaced rather than reused.
        if (dialog == null || !dialog.isShowing()) {
            dialog = create(activity);
            SHOWN.put(activity, dialog);
        }
        TextView text = dialog.text;
        // The text is touched only when a message is given or one is already shown. A null message
        // on a fresh dialog leaves the text hidden, while null or an empty string on a dialog
        // showing text clears it and hides it.
        if (message != null || text.getVisibility() == View.VISIBLE) {
            text.setText(message);
            text.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable && cancelOnTouchOutside);
        final LoadingDialog shown = dialog;
        // The listener is replaced on each call, so only the latest caller's onCancel runs;
        // cancelling also drops the entry, so the next show starts fresh.
        dialog.setOnCancelListener(d -> {
            SHOWN.remove(activity);
            if (onCancel != null) {
                onCancel.run();
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
        if (timeoutMs > 0) {
            // The timer only hides the dialog it was armed for. Example: a 3000 ms toast hidden at
            // 1000 ms and shown again gets a new dialog, which the timer leaves alone; but a
            // second show at 1000 ms that reuses the same dialog is still closed at 3000 ms.
            MAIN.postDelayed(() -> {
                if (SHOWN.get(activity) == shown) {
                    hideLoading(activity);
                }
            }, timeoutMs);
        }
    }

    private static LoadingDialog create(Activity activity) {
        // Sizes are in dp scaled by density: at 2.0 the padding is 32 px, the spinner 64 px square
        // and the text margin 24 px.
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = Math.round(16 * density);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundResource(R.drawable.bg_dialog);

        ProgressBar progress = new ProgressBar(activity);
        int size = Math.round(32 * density);
        content.addView(progress, new LinearLayout.LayoutParams(size, size));

        TextView text = new TextView(activity);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The text starts hidden, so a toast without a message is just the spinner.
        text.setVisibility(View.GONE);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.setMarginStart(Math.round(12 * density));
        content.addView(text, textParams);

        return new LoadingDialog(activity, content, text);
    }

    @Nullable
    private static Activity findActivity(@Nullable Context context) {
        // Walks down the base contexts until an Activity appears; an application context ends at a
        // base that is not a wrapper and yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
