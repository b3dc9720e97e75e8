package za;

/**
 * Elapsed-time timer in nanoseconds (System.nanoTime). Time counts from construction until
 * start() restarts it. lap() returns the time since the previous lap (or start) and begins a new
 * one.
 */
public class ConfigFetchTask {

    private volatile long startNanos;
    private volatile long lapNanos;

    public ConfigFetchTask() {
        start();
    }

    public void start() {
        long now = System.nanoTime();
        startNanos = now;
        lapNanos = now;
    }

    public long getElapsedNanos() {
        return System.nanoTime() - startNanos;
    }

    public long elapsedNanos() {
        return getElapsedNanos();
    }

    public long totalElapsed() {
        return getElapsedNanos();
    }

    public synchronized long lap() {
        long now = System.nanoTime();
        long elapsed = now - lapNanos;
        lapNanos = now;
        return elapsed;
    }
}
