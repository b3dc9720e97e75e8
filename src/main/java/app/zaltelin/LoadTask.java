/*
 * Entry step of loadSticker: queues the named load chain that ends in LoadApplyRunnable, then
 * preloads the download dialog ad placement.
 */
package app.zaltelin;

import app.task.BackgroundTask;

import app.sticker.ThreadUtils;

class LoadTask extends BackgroundTask {
    final ZalteLinPresenter presenter;
    final boolean reloadSticker;

    LoadTask(ZalteLinPresenter presenter, boolean reloadSticker) { this.presenter = presenter; this.reloadSticker = reloadSticker; }
    @Override
    public void run()
    {
        ThreadUtils.execute(new LoadNamedTask(this, "Sticker.Load"));
        presenter.registerDownloadAd();
    }
}
