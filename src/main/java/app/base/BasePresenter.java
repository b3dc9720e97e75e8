package app.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

/**
 * Base of the presenters: holds its view weakly, creates the model (createModel) when it is
 * constructed, and runs work on the view on the main thread while the view is still there. The
 * view is a FragmentActivity or a Fragment.
 */
public class BasePresenter<V> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final WeakReference<V> viewRef;

    public BasePresenter(V view) {
        viewRef = new WeakReference<>(view);
        createModel();
    }

    /** Called once by the constructor; presenters with a model create it here. */
    public void createModel() {
    }

    public V getView() {
        return viewRef.get();
    }

    /** False once the view is gone, or its activity is finishing or destroyed. */
    public boolean isViewAttached() {
        V view = getView();
        if (view == null) {
            return false;
        }
        if (view instanceof Fragment && !((Fragment) view).isAdded()) {
            return false;
        }
        FragmentActivity activity = getActivity();
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** Runs the action on the main thread (at once when already there) if the view is attached. */
    public void runOnView(Consumer<V> action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(action);
        } else {
            MAIN.post(() -> deliver(action));
        }
    }

    private void deliver(Consumer<V> action) {
        V view = getView();
        if (view != null && isViewAttached()) {
            action.accept(view);
        }
    }

    /** Runs the action with the view's activity on the main thread if the view is attached. */
    public void runOnActivity(Consumer<Activity> action) {
        runOnView(view -> {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                action.accept(activity);
            }
        });
    }

    /** The view's activity, or null when there is none. */
    public FragmentActivity getActivity() {
        V view = getView();
        if (view instanceof FragmentActivity) {
            return (FragmentActivity) view;
        }
        if (view instanceof Fragment) {
            return ((Fragment) view).getActivity();
        }
        return null;
    }

    public void onCreate() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
