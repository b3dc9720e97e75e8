package app.task;

/**
 * A task meant for a worker thread. ThreadUtils runs a BackgroundTask on its background executor
 * whichever of its post methods it is given to.
 */
public abstract class BackgroundTask implements Runnable {
}
