/*
 * Hosts four StickerListFragment pages in a ViewPager with TabLayout tabs, and logs the visible
 * tab to Analytics. initViews builds the pages, wires pager, adapter and tabs, then opens the tab
 * named by the "sticker" config entry through selectTab. The fragments list is shared state: its
 * order fixes each page's index, tab position and analytics name. Every tab or page change ends in
 * updatePageStates, which marks only the shown page as selected.
 */
package app.stickerlist;

import analytics.Analytics;
import base.BaseFragment;
import app.config.ConfigLoader;
import events.EventBus;
import events.EventMessage;
import listeners.PackPageListener;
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

public class MixStickerFragment extends BaseFragment implements PackPageListener{

    /**
     * Page order here is the pager and tab order; initViews clears it before refilling so a
     * recreated view does not add a second set.
     */
    private List<BaseFragment> fragments = new LinkedList<>();
    private ViewPager viewPager;
    private PackPagerAdapter pagerAdapter;
    private TabLayout tabLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mix_sticker, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        trackCurrentTab();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Logs the page at the pager's current index on each resume; returns early while initViews has
     * not set viewPager.
     */
    private void trackCurrentTab() {
        if (viewPager == null) {
            return;
        }
        int i = viewPager.getCurrentItem();
        Analytics.track("StickerMixList_" + fragments.get(i).getPageName() + "_Tab");
    }

    private void initViews(View rootView) {
        viewPager = (ViewPager) rootView.findViewById(R.id.sticker_pager_view);
        tabLayout = (TabLayout) rootView.findViewById(R.id.view_pager_tab);

        fragments.clear();

        // Each page gets this fragment's page name as portal, a title, a page name used for tab
        // lookup and analytics, and a list type number passed through to StickerListFragment.
        StickerListFragment newstickerlist = new StickerListFragment();
        newstickerlist.setPortal(getPageName());
        newstickerlist.setPageTitle(getString(R.string.main_pack_online));
        newstickerlist.setPageName("new");
        newstickerlist.setListType(1);
        fragments.add(newstickerlist);

        StickerListFragment makeownsticker = new StickerListFragment();
        makeownsticker.setPortal(getPageName());
        makeownsticker.setPageTitle(getString(R.string.main_pack_online_diy));
        makeownsticker.setPageName("diy");
        makeownsticker.setListType(7);
        fragments.add(makeownsticker);

        StickerListFragment top = new StickerListFragment();
        top.setPortal(getPageName());
        top.setPageTitle(getString(R.string.main_pack_online_daily_download));
        top.setPageName("daily_top");
        top.setListType(3);
        fragments.add(top);

        StickerListFragment downloadMost = new StickerListFragment();
        downloadMost.setPortal(getPageName());
        downloadMost.setPageTitle(getString(R.string.main_pack_online_download));
        downloadMost.setPageName("trending");
        downloadMost.setListType(2);
        fragments.add(downloadMost);

        pagerAdapter = new PackPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePageStates(position);
                try {
                    // Page changes made while this fragment is not visible are not logged;
                    // onResume logs the current tab once it resumes.
                    if (isVisible()) {
                        Analytics.track("StickerMixList_" + fragments.get(position).getPageName() + "_Tab");
                    }
                } catch (Exception e) {

                }
            }
        });

        // With four pages the limit is 3, so every page stays alive next to the current one and
        // keeps its state across tab switches.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        viewPager.setAdapter(pagerAdapter);

        // setupWithViewPager creates one tab per adapter page, so adjustTabMargins must run after
        // it or there are no tab views to adjust.
        tabLayout.setupWithViewPager(viewPager);
        adjustTabMargins();
        // The override skips super.onTabSelected, so page switching on a tap comes from the
        // listener setupWithViewPager already registered; this one only clears badges and handles
        // reselection.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getBadge() != null) {
                    tab.removeBadge();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // tell the current page that its tab was tapped again
                EventBus.getInstance().post(new EventMessage(201, "top"));
            }
        });

        selectTab(ConfigLoader.getInstance().getEntryByKey("sticker", "new"));
    }

    @Override
    public void selectTab(String tabId) {
        if (StringUtils.isEmpty(tabId)) {
            return;
        }
        try {
            // Both sides are lower-cased, so "Trending" selects index 3. The loop has no break, so
            // the last match wins; with no match index stays 0, the first page.
            tabId = tabId.toLowerCase();
            int index = 0;
            for (int i = 0; i < fragments.size(); i++) {
                if (StringUtils.isEqual(fragments.get(i).getPageName().toLowerCase(), tabId)) {
                    index = i;
                }
            }

            selectPage(index);
        } catch (Exception e) {

        }
    }

    private void selectPage(int index) {
        if (index < 0 || index >= pagerAdapter.getCount()) {
            return;
        }
        // updatePageStates is also called directly because onPageSelected does not fire when the
        // index is already current.
        viewPager.setCurrentItem(index, false);

        updatePageStates(index);
    }

    /**
     * Only StickerItemBase pages get a flag; the page at index is marked selected and all others
     * cleared, so an out-of-range index clears every page.
     */
    private void updatePageStates(int index) {
        if (CollectionUtils.isEmpty(fragments)) {
            return;
        }

        try {
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i) instanceof StickerItemBase) {
                    StickerItemBase item = (StickerItemBase) fragments.get(i);
                    item.setSelected(i == index);
                }
            }
        } catch (Exception e) {

        }
    }

    // TabLayout has no public access to its tab strip, so it is read by reflection
    private void adjustTabMargins() {
        try {
            // If the field cannot be read the margins are left as they are.
            LinearLayout tabStrip = (LinearLayout) ReflectUtils.getFieldValue(tabLayout, "slidingTabIndicator");
            if (tabStrip == null) {
                return ;
            }
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                View tabView = tabStrip.getChildAt(i);
                if (tabView instanceof TabLayout.TabView) {
                    TabLayout.TabView view = (TabLayout.TabView) tabView;
                    if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                        // The common_6 dimension becomes both start and end margin;
                        // setLayoutParams reapplies the changed params so layout picks them up.
                        layoutParams.setMarginStart(ViewUtils.getDimenSize(R.dimen.common_6));
                        layoutParams.setMarginEnd(ViewUtils.getDimenSize(R.dimen.common_6));
                        view.setLayoutParams(layoutParams);
                    }
                }
            }
        } catch (Exception e) {

        }
    }
}
