/*
 * Named wrapper that DownloadTask queues through ThreadUtils.execute. Executing it schedules
 * DownloadCompleteRunnable, carrying the task and the WhatsApp check result taken before gating.
 */
package app.zaltelin;

import app.sticker.ThreadUtils;

class DownloadNamedTask extends ThreadUtils.NamedTask {
    final DownloadTask task; final boolean waAllowed;
    DownloadNamedTask(DownloadTask task, String string2, boolean truth)
    {
        super(string2);
        this.task = task;
        this.waAllowed = truth;
    }
    @Override
    public void onExecute() {
        ThreadUtils.runInBackground(new DownloadCompleteRunnable(this), 0L);
    }
}
