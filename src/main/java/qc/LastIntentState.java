package qc;

/**
 * Whether the last open was held back by a page-change ad, so the intent ContentOpener saved is
 * still to be started.
 */
public final class LastIntentState {
    private static volatile boolean pending;

    private LastIntentState() {
    }

    public static boolean hasPending() {
        return pending;
    }

    public static void setPending(boolean value) {
        pending = value;
    }
}
