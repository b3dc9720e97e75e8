package state;

import qc.LastIntentState;

/**
 * Outcome of the last page-change check: true when an ad held the open back, which leaves the
 * saved intent pending.
 */
public final class PageChangeState {

    private PageChangeState() {
    }

    public static void update(boolean blocked) {
        LastIntentState.setPending(blocked);
    }
}
