package za;

/**
 * A stopwatch: start() marks the beginning, the elapsed getters measure from that mark.
 */
public class ConfigFetchTask {
    private long startNanos = System.nanoTime();

    public void start() {
        startNanos = System.nanoTime();
    }

    public long getElapsedNanos() {
        return System.nanoTime() - startNanos;
    }

    public long elapsedNanos() {
        return getElapsedNanos();
    }
}
