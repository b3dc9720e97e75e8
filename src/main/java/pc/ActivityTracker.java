package pc;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Keeps the activity most recently started or resumed, until it is destroyed. The application
 * registers the single instance for the activity callbacks.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static final ActivityTracker INSTANCE = new ActivityTracker();
    public static final ActivityTracker instance = INSTANCE;

    private WeakReference<Activity> current = new WeakReference<>(null);
    /** Hash codes of the detail pages open, newest first. */
    private final Deque<Integer> pages = new ArrayDeque<>();

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Null before the first activity starts and after the last tracked one is destroyed.
     */
    @Nullable
    public static Activity getCurrent() {
        return INSTANCE.current.get();
    }

    /** A detail page with this hash code opened. */
    public synchronized void onActivityCreated(int hash) {
        pages.push(hash);
    }

    public void onPageCreated(int hash) {
        onActivityCreated(hash);
    }

    /** The newest detail page closed. */
    public synchronized void onActivityDestroyed() {
        pages.poll();
    }

    public void onPageDestroyed() {
        onActivityDestroyed();
    }

    /** Hash code of the newest detail page open, or 0 when none is. */
    public synchronized int getTopPage() {
        Integer top = pages.peek();
        return top == null ? 0 : top;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }
}
