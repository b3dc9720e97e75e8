/*
 * Starts one load of the online pack list for a fragment, or only re-filters the list when items
 * are already shown and no reload is forced. A real load also starts the banner sticker load and
 * sets the refresh spinner. It then hands OnlinePackApi a new PackLoadCallback bound to this task.
 */
package app.pack.list;

import app.api.OnlinePackApi;

import tasks.UiTask;

class LoadTask extends UiTask {
    final OnlinePackListFragment fragment;
    final boolean forceReload;
    final String action;
    final boolean refreshing;

    @Override
    public void run() {
        // onResume sends forceReload false, so coming back to a filled list only removes packs
        // installed or reported since.
        if (!forceReload && !fragment.adapter.getItems().isEmpty()) {
            // Items are already shown and no reload is forced: only re-filter and refresh them.
            fragment.filterBlockedPacks(fragment.adapter.getItems());
            fragment.adapter.notifyDataChanged();
            return;
        }
        fragment.loadAnimPacks(action, refreshing, forceReload);
        fragment.setRefreshingState(refreshing);
        OnlinePackApi.loadTabPacksNoCount(String.valueOf(fragment.hashCode()),
                action, refreshing, forceReload,
                fragment.sceneType, null,
                fragment.getPortalTag(),
                fragment.autoLoad, new PackLoadCallback(this));
    }

    LoadTask(OnlinePackListFragment fragment, boolean forceReload, String action, boolean refreshing) {
        this.fragment = fragment;
        this.forceReload = forceReload;
        this.action = action;
        this.refreshing = refreshing;
    }
}
