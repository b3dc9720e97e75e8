package qf;

/**
 * Told how a user sync or login step ended, by a result tag (such as "LOGIN_RETURN_MINE_TAG").
 */
public interface StateResultListener {
    void onResult(String resultTag);
}
