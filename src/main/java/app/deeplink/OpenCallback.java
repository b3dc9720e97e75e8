/*
 * Receives three separate notifications: a path, a boolean flag and a count.
 */
package app.deeplink;

public interface OpenCallback
{

    void onPath(String path);

    void onFlag(boolean flag);

    void onCount(int count);
}
