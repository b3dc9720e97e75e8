package page;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import db.AppContext;

/**
 * The app's open pages (activities) in the order they were opened, tracked through the
 * application's activity callbacks from init (or from first use) on.
 */
public final class PageStack {

    private static final List<Integer> PAGES = new ArrayList<>();
    private static boolean registered;

    private PageStack() {
    }

    public static synchronized void init(Application application) {
        if (registered || application == null) {
            return;
        }
        registered = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                moveToTop(activity.hashCode());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                moveToTop(activity.hashCode());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (PageStack.class) {
                    PAGES.remove(Integer.valueOf(activity.hashCode()));
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * Hash code of the page on top, or 0 when none is known: the newest detail page (the pages
     * ActivityTracker's PageTracker role counts from their onCreate), else the pages seen since
     * first use.
     */
    public static synchronized int getTopHashCode() {
        int detailPage = pc.ActivityTracker.instance.getTopPage();
        if (detailPage != 0) {
            return detailPage;
        }
        if (!registered && AppContext.get() instanceof Application) {
            init((Application) AppContext.get());
        }
        return PAGES.isEmpty() ? 0 : PAGES.get(PAGES.size() - 1);
    }

    private static synchronized void moveToTop(int hash) {
        PAGES.remove(Integer.valueOf(hash));
        PAGES.add(hash);
    }
}
