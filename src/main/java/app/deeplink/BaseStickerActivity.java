/*
 * Base activity for sticker pages: it sets up a status bar tint on create, registers itself with
 * DeepLinkRouter as the current page on each resume, and times visits for analytics. The timer is
 * started in onCreate. onResume takes a lap and drops its value, onPause takes the next lap and
 * reports it, and onDestroy reports the timer's total. Subclasses change setup through the
 * protected setters, which must run before super.onCreate to take effect, and release resources
 * through the empty hooks that onStopDelayed calls.
 */
package app.deeplink;

import app.sticker.ImageLoader;
import text.StringUtils;
import app.sticker.WindowUtils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calrolin.libs.common.R;

import base.BaseActivity;
import db.AppContext;
import za.ConfigFetchTask;
import app.analytics.EventReporter;
import analytics.Analytics;
import statusbar.StatusBarTint;

public abstract class BaseStickerActivity extends BaseActivity {
    /**
     * Created in onCreate unless disabled. It stays null when disabled or when its constructor
     * throws, and setPageViewVisible then does nothing.
     */
    protected StatusBarTint
        pageView;
    /**
     * The same tint as pageView, under the name some pages use.
     */
    protected StatusBarTint statusBar;

    private String pageName;
    private boolean initialized;
    /**
     * Written in onPause and onResume; volatile so that isPageResumed sees the latest value from
     * any thread.
     */
    private volatile boolean resumed;
    private boolean pageViewDisabled;
    /**
     * Started once in onCreate; the lap and total readings in the lifecycle callbacks all come
     * from this one timer.
     */
    private ConfigFetchTask timer = new ConfigFetchTask();

    protected void setPageViewVisible(boolean show) {
        if (pageView == null) {
            return;
        }
        pageView.setVisible(show);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is only set through setInitialized, so a subclass must call that before
        // super.onCreate to skip the image loader setup.
        if (!initialized) {
            ImageLoader.init(AppContext.getContext());
        }

        if (!pageViewDisabled) {
            // Any failure while creating or tinting is swallowed, so the page still opens;
            // statusBar and pageView always point at the same object.
            try {
                pageView = new StatusBarTint(this);
                statusBar = pageView;
                pageView.setTintColor(R.color.b);
                WindowUtils.setLightStatusBar(this, true);
            } catch (Exception ignore) {
            }
        }

        timer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pages without a name report nothing. The total is divided by 1,000,000 before bucketing,
        // so 45,000,000,000 becomes 45,000.
        if (!StringUtils.isEmpty(pageName)) {
            Analytics.logEvent("Page_" + pageName + "_Active",
                EventReporter.newBuilder()
                    .put("time",
                        EventReporter.bucketDurationShort(timer.totalElapsed() / 1_000_000L))
                    .build());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // The lap is taken even for unnamed pages. For example, 2,300,000,000 passes the check and
        // 2,300 goes to bucketDurationShort, while 1,200,000,000 is dropped.
        long elapsed = timer.lap();

        // Only report visits longer than 1.5 seconds (elapsed time is in nanoseconds).
        if (!StringUtils.isEmpty(pageName) && elapsed > 1_500_000_000L) {
            Analytics.logEvent("Page_" + pageName + "_Show",
                EventReporter.newBuilder()
                    .put("time",
                        EventReporter.bucketDurationShort(elapsed / 1_000_000L))
                    .build());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // This makes the page the one ContentOpener uses for page-change ads. The lap value is
        // discarded here; only the lap from onPause is reported.
        DeepLinkRouter.setCurrentPage(this);
        timer.lap();
    }

    /**
     * The router does not clear its page on pause, so this tells callers whether the page from
     * getCurrentPage is in the foreground.
     */
    public boolean isPageResumed() {
        return resumed;
    }

    /**
     * Shows or hides the status bar tint, like setPageViewVisible.
     */
    protected void setTitleBarVisible(boolean visible) {
        setPageViewVisible(visible);
    }

    /**
     * Shows or hides the status bar tint, like setPageViewVisible.
     */
    protected void applyWindowStyle(boolean tinted) {
        setPageViewVisible(tinted);
    }

    /**
     * A finishing page releases its fragments, tabs and ads here, in that order, through the
     * hooks below.
     */
    @Override
    protected void onStopDelayed() {
        super.onStopDelayed();
        removeFragment();
        releaseTabs();
        releaseAds();
    }

    protected void removeFragment() {
    }

    protected void releaseTabs() {
    }

    protected void releaseAds() {
    }

    protected void setPageName(String name) {
        this.pageName = name;
    }

    /**
     * This flag and the one from setPageViewDisabled are read only in onCreate, so both setters
     * must run before super.onCreate to matter.
     */
    protected void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    protected void setPageViewDisabled(boolean disabled) {
        this.pageViewDisabled = disabled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Alert with an optional title and one OK button that dismisses it. The title and message
     * travel in the fragment's arguments Bundle set by newInstance.
     */
    public static final class MessageDialogFragment extends DialogFragment {
        public static DialogFragment newInstance(@StringRes int title, String message) {

            MessageDialogFragment fragment = new MessageDialogFragment();

            Bundle args = new Bundle();
            args.putInt("title_id", title);
            args.putString("message", message);
            fragment.setArguments(args);
            return fragment;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final int titleId = getArguments().getInt("title_id");
            final String message = getArguments().getString("message");

            final MessageDialogFragment fragment = this;

            AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok,
                    (dialog, which) -> fragment.onOkClicked(dialog, which));

            // A title id of 0 means the dialog has no title.
            if (titleId != 0) {
                mBuilder.setTitle(titleId);
            }
            return mBuilder.create();
        }

        private void onOkClicked(DialogInterface dialogInterface, int i) {
            dismiss();
        }

    }
}
