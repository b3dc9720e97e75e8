/*
 * Feed item whose Integer value is also its view type; it tracks a current and a previous state
 * plus an enabled flag.
 */
package feed.base;

public class StateFeedItem extends FeedItem<Integer> {
    private int state = 0;
    /**
     * Holds the state that was current before the latest accepted setState, or the state at the
     * last rememberState call.
     */
    private int lastState = 0;

    private boolean enabled = true;

    public StateFeedItem(Integer value) {
        super(value);
    }

    public void setState(int newState) {
        if (state == 0) {
            // From the initial state only states 1, 4 and 5 are accepted
            if (newState != 1 && newState != 5 && newState != 4) {
                return;
            }
        }
        // Rejected values leave both fields unchanged: from 0, setState(2) is ignored, while
        // setState(1) gives lastState 0 and state 1, after which any value is accepted.
        lastState = state;
        state = newState;
    }

    @Override
    public int getViewType() {
        // Unboxes the value given to the constructor, so a null value would throw here.
        return value;
    }

    public int getLastState() {
        return lastState;
    }

    public int getState() {
        return state;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void rememberState() {
        // Makes lastState match the current state, so getState and getLastState agree until the
        // next accepted setState.
        lastState = state;
    }
}
