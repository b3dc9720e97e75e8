/*
 * Hosts a nested three-tab pager of pack lists (newest, daily top and trending) inside the main
 * packs screen. initViews rebuilds the page list, wires pager, tabs and listeners, widens tab
 * spacing and picks the start page from config through selectPackById. Each page change ends in
 * notifyTabSelected, which flags only the current StickerItemBase page as selected, and analytics
 * event names are built from each page's id.
 */
package app.packs;

import app.config.ConfigLoader;
import app.sticker.CollectionUtils;
import text.StringUtils;
import app.sticker.ViewUtils;
import app.sticker.list.StickerItemBase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.widgets.PackPagerAdapter;

import appbase.ReflectUtils;

import java.util.LinkedList;
import java.util.List;

import base.BaseFragment;
import events.EventBus;
import events.EventMessage;
import analytics.Analytics;

public class MixPackFragment extends BaseFragment {

    /**
     * Child pages in tab order, rebuilt by initViews; index i matches tab i and pager page i.
     */
    private final List<BaseFragment> pages = new LinkedList<>();
    private PackPagerAdapter packAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    // ---- Lifecycle ----

    @Override
    public void onResume() {
        super.onResume();
        trackCurrentTab();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mix_pack, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    // ---- Setup ----

    private void initViews(View root) {
        viewPager = root.findViewById(R.id.pack_pager_view);
        tabLayout = root.findViewById(R.id.view_pager_tab);
        // Cleared first so a recreated view does not append a second set of pages to the list the
        // new adapter uses.
        pages.clear();

        PackListFragment newest = new PackListFragment();
        newest.setListType(2);
        newest.setParentPageId(getPageId());
        newest.setPageId("new");
        newest.setTitle(getString(R.string.main_pack_online));
        pages.add(newest);

        PackListFragment dailyTop = new PackListFragment();
        dailyTop.setListType(107);
        dailyTop.setParentPageId(getPageId());
        dailyTop.setPageId("daily_top");
        dailyTop.setTitle(getString(R.string.main_pack_online_daily_download));
        pages.add(dailyTop);

        PackListFragment trending = new PackListFragment();
        trending.setListType(4);
        trending.setParentPageId(getPageId());
        trending.setPageId("trending");
        trending.setTitle(getString(R.string.main_pack_online_download));
        pages.add(trending);

        packAdapter = new PackPagerAdapter(getChildFragmentManager(), pages);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Analytics follow in a try with errors ignored, so a logging failure cannot stop
                // the selection update.
                notifyTabSelected(position);
                try {
                    if (isVisible()) {
                        Analytics.logEvent("PackMixList_" + pages.get(position).getPageId() + "_Tab");
                    }
                } catch (Exception ignored) { }
            }
        });
        // With three pages the limit is 2, which keeps every page alive from any position.
        viewPager.setOffscreenPageLimit(pages.size() - 1);
        viewPager.setAdapter(packAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Runs after setupWithViewPager because the tab views it adjusts exist only from then on.
        applyTabMargins();

        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getBadge() != null) {
                    tab.removeBadge();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the current tab again posts bus message code 201 with "top" for its
                // subscribers.
                EventBus.getDefault().post(new EventMessage(201, "top"));
            }
        });

        selectPackById(ConfigLoader.getInstance().getEntryByKey("pack", "new"));
    }

    // ---- Logic ----

    private void selectPage(int index) {
        if (index < 0 || index >= packAdapter.getCount()) {
            return;
        }
        // Jumps without animation; the direct notifyTabSelected call covers a target that is
        // already current, which raises no page-selected callback.
        viewPager.setCurrentItem(index, false);
        notifyTabSelected(index);
    }

    private void notifyTabSelected(int index) {
        if (CollectionUtils.isEmpty(pages)) {
            return;
        }

        try {
            for (int i = 0; i < pages.size(); i++) {
                if (pages.get(i) instanceof StickerItemBase) {
                    ((StickerItemBase) pages.get(i)).setSelected(i == index);
                }
            }
        } catch (Exception ignored) { }
    }

    private void trackCurrentTab() {
        if (viewPager == null) {
            return;
        }
        // Reads the pager's current item, e.g. index 1 logs "PackMixList_daily_top_Tab".
        Analytics.logEvent("PackMixList_" + pages.get(viewPager.getCurrentItem()).getPageId() + "_Tab");
    }

    private void applyTabMargins() {
        try {
            // TabLayout keeps its tab strip in a private field, read it by reflection
            Object slidingTabIndicator = ReflectUtils.getField(tabLayout, "slidingTabIndicator");
            if (!(slidingTabIndicator instanceof LinearLayout)) {
                return;
            }

            LinearLayout tabStrip = (LinearLayout) slidingTabIndicator;
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (!(tabStrip.getChildAt(i) instanceof TabLayout.TabView)) {
                    continue;
                }

                TabLayout.TabView tabView = (TabLayout.TabView) tabStrip.getChildAt(i);
                if (tabView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tabView.getLayoutParams();
                    // Each tab gets the same common_6 margin on both sides, so adjacent tabs are
                    // two of these apart.
                    params.setMarginStart(ViewUtils.getDimenSize(R.dimen.common_6));
                    params.setMarginEnd(ViewUtils.getDimenSize(R.dimen.common_6));
                    tabView.setLayoutParams(params);
                }
            }
        } catch (Exception ignored) { }
    }

    // ---- Callbacks ----

    public void selectPackById(String packId) {
        if (StringUtils.isEmpty(packId)) {
            return;
        }

        try {
            // Matching ignores case and keeps the last matching page, with no early exit;
            // "DAILY_TOP" gives index 1 and an unknown id leaves index 0, the "new" page.
            String targetId = packId.toLowerCase();
            int index = 0;
            for (int i = 0; i < pages.size(); i++) {
                if (StringUtils.isSameString(pages.get(i).getPageId().toLowerCase(), targetId)) {
                    index = i;
                }
            }

            selectPage(index);
        } catch (Exception ignored) { }
    }
}
