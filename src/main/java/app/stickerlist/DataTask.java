/*
 * Turns a page of loaded online stickers into selectable feed items and hands them to the fragment
 * as a list result. LoadCallback.onData posts this task with force as refresh and next as hasMore.
 * run drops reported, downloaded or reported-author stickers through filterDownloaded, then calls
 * showResult with the load task's reason.
 */
package app.stickerlist;

import app.config.ConfigLoader;
import app.sticker.list.SelectableOnlineStickerItem;

import com.bratelio.sticker.pojo.OnlineSticker;

import feed.base.FeedItem;

import tasks.UiTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class DataTask extends UiTask {
    final LoadCallback callback;
    final List items;
    final boolean refresh;
    final boolean hasMore;

    @Override
    public void run() {
        List<FeedItem> mergedItems = new ArrayList<>();
        for (OnlineSticker item : (List<OnlineSticker>) items) {
            // In audit mode, each sticker's update time is overwritten with the current time
            // before it is wrapped.
            if (ConfigLoader.getInstance().isAudit()) {
                item.setUpdateTime(new Date(System.currentTimeMillis()));
            }
            mergedItems.add(new SelectableOnlineStickerItem(item));
        }
        callback.loadTask.fragment.filterDownloaded(mergedItems);
        callback.loadTask.fragment.showResult(callback.loadTask.reason, refresh, hasMore, mergedItems);
    }

    DataTask(LoadCallback callback, List items, boolean refresh, boolean hasMore) {
        this.callback = callback;
        this.items = items;
        this.refresh = refresh;
        this.hasMore = hasMore;
    }
}
