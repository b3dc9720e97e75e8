package app.config2;

/**
 * Client values sent with API requests.
 */
public interface ClientConfig {

    /**
     * Sent as "client_ver".
     */
    long getCreateTime();

    /**
     * Sent as "day".
     */
    int getVersion();

    /**
     * The same "client_ver" value as getCreateTime.
     */
    default long getClientVersion() {
        return getCreateTime();
    }

    long getContentLang();
}
