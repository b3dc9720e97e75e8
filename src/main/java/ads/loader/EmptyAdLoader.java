/*
 * Singleton loader that never loads an ad: every loadAd call returns a LoadResult with no wrapper
 * and error code 1.
 */
package ads.loader;

import android.content.Context;

import ad.AdLoadError;

import app.ad.AdInfo;

import adcore.BaseAdLoader;
import adcore.LoadResult;

public class EmptyAdLoader extends BaseAdLoader {

    private static final String LOG_TAG = "AD.Loader.EmptyLoader";
    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile EmptyAdLoader instance;

    public static EmptyAdLoader getInstance() {
        if (instance == null) {
            synchronized (EmptyAdLoader.class) {
                if (instance == null) {
                    instance = new EmptyAdLoader();
                }
            }
        }
        return instance;
    }

    private EmptyAdLoader() {
    }

    @Override
    public LoadResult loadAd(Context context, AdInfo info) {
        return new LoadResult(null, new AdLoadError(1, "empty loader", new Throwable(LOG_TAG)));
    }
}
