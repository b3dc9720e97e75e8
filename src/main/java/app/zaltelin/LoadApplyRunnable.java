/*
 * Applies the loaded sticker to the detail view. It reads the model's current sticker, stores
 * metadata for it and binds it to the view according to its type. Afterwards it starts the
 * WhatsApp availability check, loads any preview or related lists that are still missing, and
 * preloads the HD reward ad.
 */
package app.zaltelin;

import app.task.BackgroundTask;

import com.bratelio.sticker.moudle.detail.SimpleSticker;
import com.bratelio.sticker.pojo.MixSticker;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.pojo.VirtualSticker;
import com.bratelio.sticker.pojo.WASticker;

class LoadApplyRunnable extends BackgroundTask {
    final LoadNamedTask namedTask;

    @Override
    public void run() {
        Object sticker = this.namedTask.task.presenter.stickerModel.getSticker();
        ZalteLinView detail = this.namedTask.task.presenter.getView();
        // A detached view ends the step before any metadata or follow-up loading.
        if (detail == null) {
            return;
        }
        // A null sticker shows the empty state but still falls through to the follow-up calls at
        // the end.
        if (sticker == null && this.namedTask.task.presenter.isViewAttached()) {
            detail.showEmpty();
        }
        if (sticker instanceof WASticker) {
            // With reloadSticker set (loadSticker's force flag), the model reloads the WhatsApp
            // sticker instead of reusing the cached object.
            final WASticker stickerTemp = this.namedTask.task.reloadSticker ? this.namedTask.task.presenter.stickerModel.reloadWaSticker() : (WASticker) sticker;
            this.namedTask.task.presenter.setStickerInfo(stickerTemp);
            detail.refreshViews();
            detail.bindOnlineSticker(null);
        } else if (sticker instanceof OnlineSticker) {
            final OnlineSticker stickerTemp = (OnlineSticker) sticker;
            this.namedTask.task.presenter.setStickerInfo(stickerTemp);
            detail.refreshViews();
            // Only online stickers bind themselves; every other matched type binds null.
            detail.bindOnlineSticker(stickerTemp);
        } else if (sticker instanceof VirtualSticker) {
            final VirtualSticker stickerTemp = (VirtualSticker) sticker;
            this.namedTask.task.presenter.setStickerInfo(stickerTemp);
            detail.refreshViews();
            detail.bindOnlineSticker(null);
        } else if (sticker instanceof MixSticker) {
            final MixSticker stickerTemp = (MixSticker) sticker;
            this.namedTask.task.presenter.setStickerInfo(stickerTemp);
            detail.refreshViews();
            detail.bindOnlineSticker(null);
        } else if (sticker instanceof SimpleSticker) {
            final SimpleSticker stickerTemp = (SimpleSticker) sticker;
            this.namedTask.task.presenter.setStickerInfo(stickerTemp);
            detail.refreshViews();
            detail.bindOnlineSticker(null);
        }
        // These run for every case that reaches here, including a null or unmatched sticker.
        this.namedTask.task.presenter.configureShareSheetPlaceholder();
        this.namedTask.task.presenter.ensureDataLoaded();
        this.namedTask.task.presenter.loadRewardAdIfHd();
    }

    LoadApplyRunnable(LoadNamedTask namedTask) {
        this.namedTask = namedTask;
    }
}
