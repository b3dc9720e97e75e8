/*
 * Turns a direct load result into a fragment update on the UI thread. An empty pack list is
 * reported as a load error carrying the given message; otherwise each pack is wrapped as a list
 * item and shown.
 */
package app.packs;

import app.sticker.CollectionUtils;
import app.sticker.list.OnlineStickerPackItem;

import com.bratelio.sticker.pojo.OnlineStickerPack;

import feed.base.FeedItem;

import tasks.UiTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Packs load result task
 */
class LoadResultTask extends UiTask {

    final PackLoadCallback callback;
    final List items;
    final String error;

    LoadResultTask(PackLoadCallback callback, List items, String error) {
        this.callback = callback;
        this.items = items;
        this.error = error;
    }

    @Override
    public void execute() {
        if (CollectionUtils.isEmpty(items)) {
            callback.task.fragment.showLoadError(callback.task.source, error);
        } else {
            List<FeedItem> packItems = new ArrayList<>();
            for (OnlineStickerPack pack : (List<OnlineStickerPack>) items) {
                packItems.add(new OnlineStickerPackItem(pack));
            }
            // hasMore is passed as false, so the footer gets state 4 and no further page is
            // offered. The task's showLoading flag is passed where showLoadedPacks expects its
            // refresh flag.
            callback.task.fragment.showLoadedPacks(callback.task.source,
                    callback.task.showLoading, false, packItems);
        }
    }

}
