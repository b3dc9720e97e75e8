/*
 * Turns an early preview batch of packs into list items, stamping each with the current time when
 * the config reports audit mode. It drops blocked or installed packs through the fragment's
 * filter, then has the fragment replace its whole list with the result.
 */
package app.pack.list;

import app.config.ConfigLoader;
import feed.base.FeedItem;
import app.sticker.list.OnlineStickerPackItem;

import com.bratelio.sticker.pojo.OnlineStickerPack;

import tasks.UiTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class PreviewTask extends UiTask {
    final PackLoadCallback loadCallback;
    final List packs;

    @Override
    public void run() {
        final List<FeedItem> res = new ArrayList<>();
        for (OnlineStickerPack sticker : (List<OnlineStickerPack>) packs) {
            if (ConfigLoader.getInstance().isAudit()) {
                sticker.setUpdateTime(new Date(System.currentTimeMillis()));
            }
            res.add(new OnlineStickerPackItem(sticker));
        }
        loadCallback.loadTask.fragment.filterBlockedPacks(res);
        loadCallback.loadTask.fragment.showPreview(res);
    }

    PreviewTask(PackLoadCallback loadCallback, List packs) {
        this.loadCallback = loadCallback;
        this.packs = packs;
    }
}
