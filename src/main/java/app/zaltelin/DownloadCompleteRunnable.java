/*
 * Final download step that hands the named task's WhatsApp flag and option to the presenter's
 * finishInstall.
 */
package app.zaltelin;

import app.task.BackgroundTask;

class DownloadCompleteRunnable extends BackgroundTask {
    final DownloadNamedTask namedTask;
    DownloadCompleteRunnable(DownloadNamedTask name) {
        this.namedTask = name;
    }
    @Override
    public void run() {
        namedTask.task.presenter.finishInstall(namedTask.waAllowed, namedTask.task.callback);
    }
}
