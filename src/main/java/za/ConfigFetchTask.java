package za;

import android.os.SystemClock;

/**
 * Measures the time since start() (0 before it is started).
 */
public class ConfigFetchTask {
    private long startNanos = -1;

    public void start() {
        startNanos = SystemClock.elapsedRealtimeNanos();
    }

    public long getElapsedNanos() {
        return startNanos < 0 ? 0 : SystemClock.elapsedRealtimeNanos() - startNanos;
    }

    public long elapsedNanos() {
        return getElapsedNanos();
    }
}
