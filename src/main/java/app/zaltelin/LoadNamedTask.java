/*
 * Named wrapper queued by LoadTask; executing it schedules LoadApplyRunnable with the originating
 * LoadTask.
 */
package app.zaltelin;

import app.sticker.ThreadUtils;

class LoadNamedTask extends ThreadUtils.NamedTask {
    final LoadTask task;
    LoadNamedTask(LoadTask param, String taskName)
    {
        super(taskName);
        task = param;
    }
    @Override
    public void onExecute() {
        ThreadUtils.runInBackground(new LoadApplyRunnable(this), 0L);
    }
}
