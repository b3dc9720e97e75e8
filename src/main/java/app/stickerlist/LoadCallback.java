/*
 * Receives the sticker API's data, preview and error callbacks for one LoadTask. Each callback
 * posts the matching DataTask, PreviewTask or ErrorTask through ThreadUtils with zero delays.
 * Those tasks reach the fragment and the load reason through loadTask.
 */
package app.stickerlist;

import app.sticker.ThreadUtils;
import com.bratelio.sticker.pojo.OnlineSticker;

import java.util.List;

import app.callback.StickerCallback;

class LoadCallback extends StickerCallback<OnlineSticker> {

    final LoadTask loadTask;

    @Override
    public void onData(boolean force, boolean next, List<OnlineSticker> items) {
        ThreadUtils.post(new DataTask(this, items, force, next), 0L, 0L);
    }

    @Override
    public void onPreview(List<OnlineSticker> items) {
        ThreadUtils.post(new PreviewTask(this, items), 0L, 0L);
    }

    @Override
    public void onError(List<OnlineSticker> items, String err) {
        ThreadUtils.post(new ErrorTask(this, items, err), 0L, 0L);
    }

    LoadCallback(LoadTask loadTask) {
        this.loadTask = loadTask;
    }
}
