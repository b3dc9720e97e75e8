/*
 * Starts one pack load for a fragment on the UI thread. Without refresh and with rows already
 * shown, it only re-filters those rows in place and redraws them. Otherwise it hides the reload
 * button and marks loading. It then requests a tab page, and results return through a
 * PackLoadCallback holding this task.
 */
package app.packs;

import android.view.View;

import app.api.OnlinePackApi;

import tasks.UiTask;

/**
 * Task consuming pack loads
 */
class PackLoadTask extends UiTask {

    final PackListFragment fragment;
    final boolean refresh;
    final boolean showLoading;
    final String source;

    PackLoadTask(PackListFragment fragment, boolean refresh, boolean showLoading,
                 String source) {
        this.fragment = fragment;
        this.refresh = refresh;
        this.showLoading = showLoading;
        this.source = source;
    }

    @Override
    public void execute() {
        // Use existed adapter data
        if (!refresh && !fragment.adapter.getItems().isEmpty()) {
            fragment.filterPacks(fragment.adapter.getItems());
            fragment.adapter.notifyDataSetChanged();
            return;
        }

        // Or perform load pack request
        fragment.reloadButton.setVisibility(View.GONE);
        fragment.setLoading(showLoading);
        // The request key is the numeric sum of hashCode and page index; for example, hash 1000
        // and page 2 give the key 1002.
        OnlinePackApi.loadTabPacksBasic(String.valueOf(fragment.hashCode() + fragment.pageIndex), source, showLoading,
                refresh, fragment.pageIndex, fragment.includeCache, new PackLoadCallback(this));
    }

}
