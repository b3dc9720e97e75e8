/*
 * Receives the results of one pack API request and turns each outcome into a preview, success or
 * failure task. Each task holds this callback so it can reach the originating LoadTask, its
 * fragment and its action. The tasks are queued through ThreadUtils rather than run inside the
 * callback.
 */
package app.pack.list;

import callback.LoadCallback;

import app.sticker.ThreadUtils;
import com.bratelio.sticker.pojo.OnlineStickerPack;

import java.util.List;

class PackLoadCallback implements LoadCallback<OnlineStickerPack> {

    final LoadTask loadTask;

    @Override
    public void onSuccess(final boolean isRefresh, final boolean hasMore, final List<OnlineStickerPack> packs) {
        ThreadUtils.postDelayed(new SuccessTask(this, isRefresh, packs, hasMore), 0, 0);
    }

    @Override
    public void onError(final List<OnlineStickerPack> packs, final String error) {
        ThreadUtils.postDelayed(new FailureTask(this, packs, error), 0, 0);
    }

    @Override
    public void onPreview(final List<OnlineStickerPack> packs) {
        ThreadUtils.postDelayed(new PreviewTask(this, packs), 0, 0);
    }

    PackLoadCallback(LoadTask loadTask) {
        this.loadTask = loadTask;
    }
}
