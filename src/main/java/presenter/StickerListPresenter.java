/*
 * Loads every sticker of the device's local packs on a background thread and hands them, newest
 * first, to the bound adapter, reporting progress to the StickerListView. bindAdapter must be
 * called before loadStickers, which otherwise only hides the refresh indicator. The loading flag
 * is set before the background work and cleared on the UI thread once the adapter is refilled, so
 * a second call made meanwhile returns early.
 */
package presenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.adapters.StickerFeedAdapter;
import app.deeplink.ContentOpener;
import app.sticker.BitmapUtils;
import app.sticker.ThreadUtils;
import app.sticker.list.WhatsAppStickerItem;
import com.bratelio.sticker.pojo.WASticker;
import db.AppContext;
import fe.AndroidVersion;
import feed.base.FeedItem;
import tf.LocalPack;
import tf.LocalSticker;

/**
 * Lists the WhatsApp stickers kept on the device (every sticker of {@link AndroidVersion#queryPacks})
 * into the bound adapter, newest first, and opens one in the sticker detail page.
 */
public class StickerListPresenter {
    private final StickerListView view;
    private StickerFeedAdapter<WhatsAppStickerItem> adapter;
    private boolean loading;

    public StickerListPresenter(StickerListView view) {
        this.view = view;
    }

    public void bindAdapter(StickerFeedAdapter<WhatsAppStickerItem> adapter) {
        this.adapter = adapter;
    }

    /**
     * Without force, a list that already has items is only redrawn.
     */
    public void loadStickers(boolean force, boolean showProgress) {
        if (adapter == null || loading) {
            view.hideRefresh();
            return;
        }
        if (!force && !adapter.getItems().isEmpty()) {
            view.hideRefresh();
            view.onDataChanged();
            return;
        }
        loading = true;
        view.onLoadStarted(showProgress);
        ThreadUtils.runInBackground(() -> {
            List<FeedItem> items = new ArrayList<>();
            // Stickers are gathered pack by pack, and the sort below sets their final order.
            for (LocalPack pack : AndroidVersion.queryPacks(null, Integer.MAX_VALUE)) {
                for (LocalSticker sticker : pack.getStickers()) {
                    items.add(new WhatsAppStickerItem(toWaSticker(sticker)));
                }
            }
            // Comparing b to a sorts by descending getCreateTime, so an item at 2000 ms comes
            // before one at 1000 ms. The casts hold because every item added above is a
            // WhatsAppStickerItem.
            items.sort((a, b) -> Long.compare(((WhatsAppStickerItem) b).getCreateTime(),
                    ((WhatsAppStickerItem) a).getCreateTime()));
            // Adapter and view are touched only on the UI thread, and the adapter is cleared and
            // refilled in the same callback.
            ThreadUtils.runOnUi(() -> {
                loading = false;
                adapter.clearItems();
                adapter.addItems(items);
                view.onDataChanged();
                view.onLoadFinished(!items.isEmpty());
            });
        });
    }

    /**
     * Opens the sticker at path with the "local_list" source tag and leaves the other arguments
     * unset.
     */
    public void openZalteLin(String path) {
        ContentOpener.openStickerWithPreload(AppContext.getContext(), path, null, null, null, false, "local_list");
    }

    /**
     * The fields are read from the file itself, so a missing file gives a create time and size of
     * 0.
     */
    private static WASticker toWaSticker(LocalSticker localSticker) {
        File file = new File(localSticker.getPath());
        WASticker sticker = new WASticker();
        sticker.setPath(file.getAbsolutePath());
        sticker.setCreateTime(file.lastModified());
        sticker.setSize(file.length());
        sticker.setAnim(BitmapUtils.isAnimated(file));
        return sticker;
    }
}
