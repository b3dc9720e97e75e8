package network;

import com.bratelio.sticker.http.HttpApiHelper;

/**
 * Handle on the app's API client (HttpApiHelper).
 */
public final class ApiClient {
    private static final ApiClient INSTANCE = new ApiClient();

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /**
     * Drops the cached HTTP responses.
     */
    public void clearCache() {
        HttpApiHelper.clearHttpCache();
    }
}
