package adcore;

import ad.AdLoadError;
import app.ad.AdWrapper;

/**
 * What one loader call produced: a wrapper on success, otherwise null and the error.
 */
public class LoadResult {
    private final AdWrapper adWrapper;
    private final AdLoadError error;

    public LoadResult(AdWrapper adWrapper, AdLoadError error) {
        this.adWrapper = adWrapper;
        this.error = error;
    }

    public AdWrapper getAdWrapper() {
        return adWrapper;
    }

    public AdLoadError getError() {
        return error;
    }
}
