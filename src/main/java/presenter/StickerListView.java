package presenter;

/**
 * The list page driven by {@link StickerListPresenter}. Calls may arrive off the UI thread.
 */
public interface StickerListView {
    void onLoadStarted(boolean needProgress);

    void onLoadFinished(boolean hasData);

    void hideRefresh();

    void onDataChanged();
}
