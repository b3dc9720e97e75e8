/*
 * Routes the pack API's three result kinds back to the list. Each result is wrapped in a UI task
 * holding this callback, and those tasks reach the fragment, the action label and the showLoading
 * flag through the task field.
 */
package app.packs;

import app.sticker.ThreadUtils;
import com.bratelio.sticker.pojo.OnlineStickerPack;

import app.callback.StickerCallback;

import java.util.List;

/**
 * Callback for pack loads
 */
class PackLoadCallback extends StickerCallback<OnlineStickerPack> {

    /**
     * The load task that created this callback; each result task reads its fragment and request
     * flags from it.
     */
    final PackLoadTask task;

    PackLoadCallback(PackLoadTask task) {
        this.task = task;
    }

    /**
     * Result page loaded task
     */
    @Override
    public void onPageLoaded(boolean refresh, boolean hasMore, List<OnlineStickerPack> value) {
        ThreadUtils.postUi(new LoadSuccessTask(this, value, refresh, hasMore), 0L, 0L);
    }


    /**
     * Result directly
     */
    @Override
    public void onLoadResult(List<OnlineStickerPack> value, String error) {
        ThreadUtils.postUi(new LoadResultTask(this, value, error), 0L, 0L);
    }

    /**
     * For preview task
     */
    @Override
    public void onPreviewLoaded(List<OnlineStickerPack> value) {
        ThreadUtils.postUi(new PreviewTask(this, value), 0L, 0L);
    }

}
