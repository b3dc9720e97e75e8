/*
 * Builds the list items for one loaded page of online packs and hands them to the fragment. Packs
 * whose identifiers are in the stored reported list or among installed packs are dropped, and the
 * rest are wrapped. The fragment's filterPacks then runs over them, and on a refresh a preset pack
 * is put first. The result goes to showLoadedPacks with the refresh and hasMore flags the callback
 * received.
 */
package app.packs;

import app.api.OnlinePackApi;
import app.config.ConfigLoader;
import app.sticker.list.ComposeItem;
import app.sticker.list.OnlineStickerPackItem;
import app.sticker3.UgcPackHelper;

import com.bratelio.sticker.pojo.OnlineStickerPack;

import feed.base.FeedItem;

import storage.KeyValueStore;

import tasks.UiTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Task consuming the pack load success events
 */
class LoadSuccessTask extends UiTask {

    final PackLoadCallback callback;
    final List items;
    final boolean refresh;
    final boolean hasMore;

    LoadSuccessTask(PackLoadCallback callback, List items, boolean refresh, boolean hasMore) {
        this.callback = callback;
        this.items = items;
        this.refresh = refresh;
        this.hasMore = hasMore;
    }

    @Override
    public void execute() {
        List<FeedItem> packItems = new ArrayList<>();
        List<String> localPacks = UgcPackHelper.getInstalledPacks();
        String[] reportPackIds = KeyValueStore.getInstance().getStringArray("report_pack_ids");
        for (OnlineStickerPack item : (List<OnlineStickerPack>) items) {
            // Reported packs are skipped before the installed check, and neither kind reaches
            // packItems.
            if (Arrays.asList(reportPackIds).contains(item.getIdentifier())) {
                continue;
            }
            if (!localPacks.contains(item.getIdentifier())) {
                // In audit mode each kept pack's update time is overwritten with the current time
                // before it is wrapped.
                if (ConfigLoader.getInstance().isAudit()) {
                    item.setUpdateTime(new Date(System.currentTimeMillis()));
                }
                packItems.add(new OnlineStickerPackItem(item));
            }
        }
        // filterPacks runs before the preset pack is added, so the preset pack is never removed
        // for reports, installs or a reported author.
        callback.task.fragment.filterPacks(packItems);
        if (refresh) {
            OnlineStickerPack item = OnlinePackApi.loadPresetPack();
            if (item != null) {
                if (ConfigLoader.getInstance().isAudit()) {
                    item.setUpdateTime(new Date(System.currentTimeMillis()));
                }
                packItems.add(0, new OnlineStickerPackItem(item));
            }
        }
        // Only refreshes of page 2 get a compose item, and only when the list has more than 7
        // items. For example, with 10 items it becomes the eighth entry and the list grows to 11.
        if (callback.task.fragment.pageIndex == 2 && refresh) {
            // Insert a compose item at position 7
            if (packItems.size() > 7) {
                packItems.add(7, new ComposeItem("pack"));
            }
        }

        callback.task.fragment.showLoadedPacks(callback.task.source, refresh, hasMore, packItems);
    }


}
