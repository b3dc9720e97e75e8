/*
 * Builds the same filtered, selectable feed items as DataTask, stamping update times in audit
 * mode, from the stickers passed to LoadCallback.onPreview. It hands them to showPreview, which
 * uses them only while the adapter is still empty.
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

class PreviewTask extends UiTask {
    final LoadCallback callback;
    final List items;

    @Override
    public void run() {
        List<FeedItem> mergedItems = new ArrayList<>();
        for (OnlineSticker item : (List<OnlineSticker>) items) {
            if (ConfigLoader.getInstance().isAudit()) {
                item.setUpdateTime(new Date(System.currentTimeMillis()));
            }
            mergedItems.add(new SelectableOnlineStickerItem(item));
        }
        callback.loadTask.fragment.filterDownloaded(mergedItems);
        callback.loadTask.fragment.showPreview(mergedItems);
    }

    PreviewTask(LoadCallback callback, List items) {
        this.callback = callback;
        this.items = items;
    }
}
