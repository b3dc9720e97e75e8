package fe;

/**
 * Called by the splash during init and again once storage permission has been answered. It has
 * no work: no code of the app reads anything fetched here.
 */
public final class Prefetcher {

    private Prefetcher() {
    }

    public static void prefetch() {
    }
}
