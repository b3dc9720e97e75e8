package com.calrolin.uikit.widget;

import android.app.Activity;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;

/**
 * Builds a snackbar with an optional action at the bottom of an activity's content view.
 */
public final class SnackBarUtils {

    private SnackBarUtils() {
    }

    public static Builder alert(Activity activity) {
        return new Builder(activity);
    }

    /**
     * Called when the action is tapped. The snackbar carries no data, so the argument is null.
     */
    public interface OnActionClickListener {
        void onClick(@Nullable Parcelable data);
    }

    public static final class Builder {
        private final Activity activity;
        private String message = "";
        private String actionMessage;
        private OnActionClickListener listener;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder withMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder withActionMessage(String actionMessage) {
            this.actionMessage = actionMessage;
            return this;
        }

        public Builder withOnClickListener(OnActionClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing when the activity is gone or finishing.
         */
        public void show() {
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            View content = activity.findViewById(android.R.id.content);
            if (content == null) {
                return;
            }
            Snackbar snackbar = Snackbar.make(content, message, Snackbar.LENGTH_LONG);
            if (actionMessage != null) {
                snackbar.setAction(actionMessage, v -> {
                    if (listener != null) {
                        listener.onClick(null);
                    }
                });
            }
            snackbar.show();
        }
    }
}
