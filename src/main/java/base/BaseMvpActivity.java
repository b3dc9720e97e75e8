package base;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.base.BasePresenter;
import statusbar.StatusBarTint;

/**
 * A {@link BaseActivity} that owns a presenter, created by createPresenter on first use. The
 * presenter's onCreate, onStop and onDestroy hooks follow the activity's. release() runs once,
 * when the activity is finishing (from onStopDelayed) or at the latest in onDestroy.
 */
public abstract class BaseMvpActivity<P extends BasePresenter<?>> extends BaseActivity {
    private P presenter;
    private boolean released;

    protected StatusBarHelper statusBarHelper;

    public abstract P createPresenter();

    public P getPresenter() {
        if (presenter == null) {
            presenter = createPresenter();
        }
        return presenter;
    }

    public FragmentActivity getActivity() {
        return this;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusBarHelper = new StatusBarHelper(this);
        getPresenter().onCreate();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getPresenter().onStop();
    }

    @Override
    protected void onStopDelayed() {
        super.onStopDelayed();
        releaseOnce();
    }

    @Override
    protected void onDestroy() {
        releaseOnce();
        getPresenter().onDestroy();
        super.onDestroy();
    }

    private void releaseOnce() {
        if (released) {
            return;
        }
        released = true;
        release();
    }

    /**
     * Frees what the page holds. Subclasses call super.release().
     */
    protected void release() {
    }

    /**
     * Sets the colour of this activity's status bar.
     */
    protected static class StatusBarHelper {
        private final StatusBarTint tint;

        StatusBarHelper(Activity activity) {
            tint = new StatusBarTint(activity);
        }

        public void setStatusBarColor(@ColorRes int colorRes) {
            tint.setTintColor(colorRes);
        }
    }
}
