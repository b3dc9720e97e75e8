/*
 * This is the callback that ContentSync keeps in its process-wide listener list.
 */
package q0;

public interface ContentSyncListener {
    void onSynced();
}
