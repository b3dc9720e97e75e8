/*
 * Shows online sticker tags in a vertical list with pull-to-refresh and paged loading, and opens a
 * tag's sticker screen on tap. Every load goes through loadTags, which asks TagApi for tags and
 * wraps them as OnlineTagItem rows; showTags or showLoadError then update adapter, footer and
 * spinner on the UI thread. initViews must run before loadTags, which reads swipeRefresh and
 * tagAdapter.
 */
package app.stickerlist;

import analytics.Analytics;
import app.analytics.EventParams;
import app.api.TagApi;
import base.BaseFragment;
import app.callback.StickerCallback;
import feed.base.FeedItem;
import app.sticker.ViewUtils;
import app.sticker.list.OnlineTagItem;
import store.StoreHelper;
import tasks.UiTask;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.sticker.ThreadUtils;
import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.feed.FeedViewHolder;
import com.bratelio.sticker.moudle.tag.TagStickerActivity;
import com.bratelio.sticker.pojo.OnlineTag;

import java.util.ArrayList;
import java.util.List;

public class StickerTagListFragment extends BaseFragment {
    private SwipeRefreshLayout swipeRefresh;
    private OnlineTagAdapter tagAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker_tag_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but loadTags only fetches while the list is empty; later resumes
        // just redraw the current rows.
        loadTags(true, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        swipeRefresh = view.findViewById(R.id.swipeContainer);

        RecyclerView tagList = view.findViewById(R.id.sticker_pack_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        tagList.setLayoutManager(layoutManager);

        swipeRefresh.setOnRefreshListener(this::onRefresh);
        ViewUtils.setRefreshColors(swipeRefresh);

        tagAdapter = new OnlineTagAdapter(getLayoutInflater(), this::openTag);
        tagAdapter.setFooterActionListener(new FeedViewHolder.FooterActionListener() {
            @Override
            public void onFooterAction(int action) {
                // Action 3 only logs a footer show event, 1 opens the store and logs the click, 2
                // reloads the same way as onLoadMore; other values are ignored.
                switch (action) {
                    case 3:
                        Analytics.trackWithParams("Footer_GP_Show", EventParams.of("portal", "TagList"));
                        break;
                    case 1:
                        StoreHelper.openStore(getActivity(), StoreHelper.getDefaultTarget(), true);
                        Analytics.trackWithParams("Footer_GP_Click", EventParams.of("portal", "TagList"));
                        break;
                    case 2:
                        loadTags(false, true);

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onLoadMore() {
                loadTags(false, true);
            }
        });

        tagList.setAdapter(tagAdapter);
    }

    private void openTag(OnlineTagItem tagItem) {
        Analytics.track("StickerTagList_Tag_Clicked");
        // The tag name is passed as both of the first two arguments.
        TagStickerActivity.start(getActivity(), tagItem.getValue().getName(), tagItem.getValue().getName(), "OnlineSticker");
    }

    private void loadTags(final boolean justCache, final boolean refresh) {
        // A fetch starts when refresh is set or nothing is loaded yet; otherwise rows are only
        // redrawn. Callers pass: first resume (true, false), pull to refresh (true, true), footer
        // retry or load-more (false, true).
        if (refresh || tagAdapter.getItems().isEmpty()) {
            // The spinner shows only for justCache loads, so paged loading from the footer does
            // not trigger it.
            swipeRefresh.setRefreshing(justCache);
            tagAdapter.setFooterState(2);
            TagApi.loadTagList(String.valueOf(hashCode()), justCache, refresh, new StickerCallback<OnlineTag>() {
                @Override
                public void onSuccess(boolean oldData, boolean hasMore, List<OnlineTag> tags) {
                    List<FeedItem> items = new ArrayList<>();
                    for (OnlineTag tag : tags) {
                        items.add(new OnlineTagItem(tag));
                    }
                    showTags(oldData, hasMore, items);
                }

                @Override
                public void onFailure(List<OnlineTag> list, String errorMsg) {
                    showLoadError(errorMsg);
                }
            });
        } else {
            tagAdapter.notifyDataSetChanged();
        }
    }

    private void showLoadError(final String errorMsg) {
        ThreadUtils.runOnUiThread(new UiTask() {
            @Override
            public void execute() {
                swipeRefresh.setRefreshing(false);
                // An empty list and a list with rows get different footer states, so a failure
                // before anything loaded is shown differently from a failed next page.
                if (tagAdapter.isEmpty()) {
                    tagAdapter.setFooterState(0);
                } else {
                    tagAdapter.setFooterState(3);
                }
            }
        }, 0L, 0L);
    }

    private void onRefresh() {
        loadTags(true, true);
    }

    private void showTags(final boolean oldData, final boolean hasMore, final List<FeedItem> tags) {
        ThreadUtils.runOnUiThread(new UiTask() {
            @Override
            public void execute() {
                swipeRefresh.setRefreshing(false);
                // Footer state follows hasMore: 1 when more pages exist, otherwise 4.
                tagAdapter.setFooterState(hasMore ? 1 : 4);
                // Three cases: oldData with no tags empties the list; new data is appended, e.g.
                // 20 tags after 40 shown gives 60 rows with only the added range notified; oldData
                // with tags replaces the whole list.
                if (oldData && tags.isEmpty()) {
                    tagAdapter.clearItems();
                    tagAdapter.refresh();
                } else {
                    if (!oldData) {
                        tagAdapter.addItems(tags);
                        tagAdapter.notifyItemsAdded(tags);
                    } else {
                        tagAdapter.clearItems();
                        tagAdapter.addItems(tags);
                        tagAdapter.refresh();
                    }
                }
            }
        }, 0, 0);
    }
}
