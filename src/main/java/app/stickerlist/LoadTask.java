/*
 * Starts a sticker load for a StickerListFragment. Without forceRefresh and with items already in
 * the adapter, it only re-filters those items and redraws the list. Otherwise it turns on the
 * loading state and calls the API, whose results come back through a new LoadCallback.
 */
package app.stickerlist;

import app.api.OnlineStickerApi;

import tasks.UiTask;

class LoadTask extends UiTask {
    final StickerListFragment fragment;
    final boolean forceRefresh;
    final String reason;
    final boolean showLoading;

    @Override
    public void run() {
        if (!forceRefresh && !fragment.adapter.getItems().isEmpty()) {
            fragment.filterDownloaded(fragment.adapter.getItems());
            fragment.adapter.notifyDataSetChanged();
            return;
        }
        fragment.showLoading(reason, showLoading);
        String tag = fragment.tab != null ? fragment.tab.getTag() : "";
        // The request key is the integer sum of the fragment hash and the mode: hash 5000 with
        // mode 1 gives "5001". The tag is empty when no tab is set.
        OnlineStickerApi.loadTabStickersLegacy(String.valueOf(fragment.hashCode() + fragment.mode),
                reason,
                fragment.mode, tag, fragment.animated, showLoading, forceRefresh, new LoadCallback(this));
    }

    LoadTask(StickerListFragment fragment, boolean forceRefresh, String reason, boolean showLoading) {
        this.fragment = fragment;
        this.forceRefresh = forceRefresh;
        this.reason = reason;
        this.showLoading = showLoading;
    }
}
