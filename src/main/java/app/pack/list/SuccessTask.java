/*
 * Turns a completed page of packs into list items for the fragment. Each pack is wrapped,
 * time-stamped in audit mode and filtered for blocked or installed entries, then passed to
 * showPacks with the refresh and has-more flags of the response.
 */
package app.pack.list;

import app.api.OnlinePackApi;
import app.config.ConfigLoader;
import feed.base.FeedItem;
import app.sticker.list.OnlineStickerPackItem;

import com.bratelio.sticker.pojo.OnlineStickerPack;

import logging.Logger;

import tasks.UiTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class SuccessTask extends UiTask {
    final PackLoadCallback loadCallback;
    final boolean isRefresh;
    final List packs;
    final boolean hasMore;

    @Override
    public void run() {
        Logger.debug("Main.Pack.Online", "isRefresh = " + isRefresh);
        final List<FeedItem> res = new ArrayList<>();
        for (OnlineStickerPack sticker : (List<OnlineStickerPack>) packs) {
            if (ConfigLoader.getInstance().isAudit()) {
                sticker.setUpdateTime(new Date(System.currentTimeMillis()));
            }
            res.add(new OnlineStickerPackItem(sticker));
        }
        loadCallback.loadTask.fragment.filterBlockedPacks(res);
        // Only a refresh starts the list anew, so only then is the preset pack, when there is one,
        // placed at index 0. It is added after filtering, so the filter never removes it.
        if (isRefresh) {
            OnlineStickerPack preset = OnlinePackApi.loadPresetPack();
            if (preset != null) {
                if (ConfigLoader.getInstance().isAudit()) {
                    preset.setUpdateTime(new Date(System.currentTimeMillis()));
                }
                res.add(0, new OnlineStickerPackItem(preset));
            }
        }
        loadCallback.loadTask.fragment.showPacks(loadCallback.loadTask.action, isRefresh, hasMore, res);
    }

    SuccessTask(PackLoadCallback loadCallback, boolean isRefresh, List packs, boolean hasMore) {
        this.loadCallback = loadCallback;
        this.isRefresh = isRefresh;
        this.packs = packs;
        this.hasMore = hasMore;
    }
}
