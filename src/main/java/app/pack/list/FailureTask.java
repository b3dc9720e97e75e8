/*
 * Handles a failed pack load for one LoadTask. When the error still carries packs, they are
 * wrapped as list items and shown through the fragment's showPacks with no further pages.
 * Otherwise showLoadError reports the failure with the error text.
 */
package app.pack.list;

import app.sticker.CollectionUtils;
import feed.base.FeedItem;
import app.sticker.list.OnlineStickerPackItem;

import com.bratelio.sticker.pojo.OnlineStickerPack;

import tasks.UiTask;

import java.util.ArrayList;
import java.util.List;

class FailureTask extends UiTask {
    final PackLoadCallback loadCallback;
    final List packs;
    final String message;

    @Override
    public void run() {
        // A non-empty list means results can still be shown, so the error state is skipped.
        if (!CollectionUtils.isEmpty(packs)) {
            List<FeedItem> res = new ArrayList<>();
            for (OnlineStickerPack sticker : (List<OnlineStickerPack>) packs) {
                res.add(new OnlineStickerPackItem(sticker));
            }
            loadCallback.loadTask.fragment.showPacks(loadCallback.loadTask.action, loadCallback.loadTask.refreshing, false, res);
            return;
        }
        loadCallback.loadTask.fragment.showLoadError(loadCallback.loadTask.action, message);
    }

    FailureTask(PackLoadCallback loadCallback, List packs, String reason) {
        this.loadCallback = loadCallback;
        this.packs = packs;
        this.message = reason;
    }
}
