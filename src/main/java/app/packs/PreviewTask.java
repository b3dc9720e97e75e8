/*
 * Wraps preview packs as list items, stamping each with the current time in audit mode, then
 * filters them through the fragment and hands them to showPreview. Unlike LoadSuccessTask, it does
 * no reported or installed check of its own and adds no preset or compose item.
 */
package app.packs;

import app.config.ConfigLoader;
import app.sticker.list.OnlineStickerPackItem;

import com.bratelio.sticker.pojo.OnlineStickerPack;

import feed.base.FeedItem;

import tasks.UiTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Task turning the preview packs into list items and showing them
 */
class PreviewTask extends UiTask {

    final PackLoadCallback callback;
    final List items;

    PreviewTask(PackLoadCallback callback, List items) {
        this.callback = callback;
        this.items = items;
    }

    @Override
    public void execute() {
        List<FeedItem> packItems = new ArrayList<>();
        for (OnlineStickerPack item : (List<OnlineStickerPack>) items) {
            if (ConfigLoader.getInstance().isAudit()) {
                item.setUpdateTime(new Date(System.currentTimeMillis()));
            }
            packItems.add(new OnlineStickerPackItem(item));
        }
        callback.task.fragment.filterPacks(packItems);
        callback.task.fragment.showPreview(packItems);
    }

}
