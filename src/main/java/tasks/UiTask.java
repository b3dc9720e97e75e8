package tasks;

/**
 * A task meant for the main thread. ThreadUtils runs a UiTask there whichever of its post methods
 * it is given to. Subclasses override run(), execute() or doTask(): run() calls execute(), which
 * calls doTask().
 */
public abstract class UiTask implements Runnable {

    @Override
    public void run() {
        execute();
    }

    public void execute() {
        doTask();
    }

    public void doTask() {
    }
}
