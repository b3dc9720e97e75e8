/*
 * Handles a failed load reported by LoadCallback.onError. If the failure still carried stickers,
 * they are shown as a result; otherwise the fragment shows its error state.
 */
package app.stickerlist;

import app.sticker.CollectionUtils;
import app.sticker.list.SelectableOnlineStickerItem;

import com.bratelio.sticker.pojo.OnlineSticker;

import feed.base.FeedItem;

import tasks.UiTask;

import java.util.ArrayList;
import java.util.List;

class ErrorTask extends UiTask {
    final LoadCallback callback;
    final List items;
    final String message;

    @Override
    public void run() {
        if (!CollectionUtils.isEmpty(items)) {
            List<FeedItem> mergedItems = new ArrayList<>();
            for (OnlineSticker item : (List<OnlineSticker>) items) {
                mergedItems.add(new SelectableOnlineStickerItem(item));
            }
            // hasMore is passed as false. The load task's showLoading flag is passed in the force
            // slot, so a load that showed the spinner replaces the list instead of appending to
            // it. Unlike DataTask, no filterDownloaded or audit step runs here.
            callback.loadTask.fragment.showResult(callback.loadTask.reason, callback.loadTask.showLoading, false, mergedItems);
        } else {
            callback.loadTask.fragment.showLoadError(callback.loadTask.reason, message);
        }
    }

    ErrorTask(LoadCallback callback, List items, String message) {
        this.callback = callback;
        this.items = items;
        this.message = message;
    }
}
