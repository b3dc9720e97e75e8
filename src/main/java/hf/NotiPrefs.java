package hf;

import storage.KeyValueStore;

/**
 * Counts how many times the splash has shown its notification pre-prompt, across launches.
 */
public final class NotiPrefs {
    private static final String KEY_REQUEST_COUNT = "flash_noti_pre_prompt_count";

    private NotiPrefs() {
    }

    public static int getRequestCount() {
        return KeyValueStore.getInstance().getInt(KEY_REQUEST_COUNT);
    }

    public static void incrementRequestCount() {
        KeyValueStore.getInstance().increment(KEY_REQUEST_COUNT);
    }
}
