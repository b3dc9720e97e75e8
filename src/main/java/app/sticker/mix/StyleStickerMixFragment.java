/*
 * Hosts three sticker list tabs (new, DIY and HD) in a ViewPager tied to a TabLayout, with a
 * custom view for the HD tab that carries a red dot until that tab is first opened. initViews runs
 * from onViewCreated: it builds the tab fragments, wires page changes to selection state and
 * analytics, restyles the tab strip, and jumps to the tab chosen by the optional config from
 * setConfig. selectTab takes an external key, optionally of the form portal,subtab, scrolls to the
 * matching tab and forwards the subtab to it. Activity results are relayed to the child fragments.
 */
package app.sticker.mix;

import app.sticker.CollectionUtils;
import text.StringUtils;
import app.sticker.ViewUtils;
import app.sticker.list.StickerItemBase;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import kotlin.Unit;

import com.google.android.material.tabs.TabLayout;
import app.sticker.ThreadUtils;
import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.moudle.main.style.StyleMainRecommend;
import com.bratelio.sticker.utils.extensions.FragmentExtensionKt;
import com.bratelio.sticker.widgets.PackPagerAdapter;

import appbase.ReflectUtils;
import storage.KeyValueStore;
import tasks.UiTask;
import app.tab.TabHolderBase;
import events.EventBus;
import events.EventMessage;
import listeners.PackPageListener;
import base.BaseFragment;
import analytics.Analytics;
import sticker.base.StickerAssets;
import logging.Logger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class StyleStickerMixFragment extends TabHolderBase implements PackPageListener {
    /**
     * List order is page order; customizeHdTab and resolveConfigTabIndex assume the HD tab sits at
     * index 2.
     */
    protected final List<BaseFragment> tabs = new LinkedList<>();
    private  TabLayout tabLayout;
    private ViewPager viewPager;
    private PackPagerAdapter pagerAdapter;
    private @Nullable
    StyleMainRecommend.Config config;
    /**
     * Preference key for whether the HD tab's red dot still shows; it defaults to true and is set
     * to false the first time the HD tab is selected.
     */
    private final String hdTabKey = "new_tab_hd";

    private void initViews(View rootView) {
        viewPager = rootView.findViewById(R.id.sticker_pager_view);
        tabLayout = rootView.findViewById(R.id.view_pager_tab);

        // Cleared before adding so that a recreated view does not append a second set of fragments
        // to the same list.
        tabs.clear();
        addTabs();

        pagerAdapter = new PackPagerAdapter(getChildFragmentManager(), tabs);
        // Page changes mark only the shown tab as selected and log its portal; analytics errors
        // are swallowed so a logging failure does not break page selection.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabSelection(position);
                try {
                    Map<String, String> data = new HashMap<>();
                    data.put("portal", tabs.get(position).getPortal());
                    Analytics.logEvent("StickerList_Tab", data);
                } catch (Exception ignore) {
                }
            }
        });
        // With three tabs the limit is 2, so every tab page is kept alive while another one is
        // shown.
        viewPager.setOffscreenPageLimit(tabs.size() - 1);
        viewPager.setAdapter(pagerAdapter);

        // setupWithViewPager rebuilds the tabs from the adapter, which is why the HD custom view
        // and the margins are applied after it.
        tabLayout.setupWithViewPager(viewPager);
        customizeHdTab();
        adjustTabMargins();
        // Extends the pager-linked listener, so selecting still moves the pager; reselecting posts
        // event 101 with top on the bus, and selecting removes any badge on the tab.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                EventBus.getInstance().post(new EventMessage(101, "top"));
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getBadge() != null) {
                    tab.removeBadge();
                }
            }
        });

        // The initial tab comes from the config and is resolved only here.
        scrollToTab(resolveConfigTabIndex());
    }

    /**
     * Positions outside the adapter range are ignored; the jump waits until the fragment is
     * resumed and runs without animation.
     */
    private void scrollToTab(int position) {
        if (pagerAdapter != null && viewPager != null && position >= 0 && position < pagerAdapter.getCount()) {
            FragmentExtensionKt.runWhenResumed(this, () -> {
                viewPager.setCurrentItem(position, false);
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * Tabs that are StickerItemBase get setSelected true only at the selected index and false at
     * every other index; errors are swallowed.
     */
    private void updateTabSelection(int selectedPosition) {
        if (CollectionUtils.isEmpty(tabs)) {
            return;
        }
        try {
            for (int i = 0; i < tabs.size(); i++) {
                if (tabs.get(i) instanceof StickerItemBase) {
                    ((StickerItemBase) tabs.get(i)).setSelected(i == selectedPosition);
                }
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Gives each TabView a start and end margin of common_6; if the strip is not a LinearLayout or
     * the lookup throws, the tabs keep their default spacing.
     */
    private void adjustTabMargins() {
        try {
            // the tab strip container is a private field of TabLayout
            Object object = ReflectUtils.getFieldValue(tabLayout, "slidingTabIndicator");
            if (!(object instanceof LinearLayout)) return;
            LinearLayout linearLayout = (LinearLayout) object;
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                if (linearLayout.getChildAt(i) instanceof TabLayout.TabView) {
                    TabLayout.TabView tabView = (TabLayout.TabView) linearLayout.getChildAt(i);
                    if (!(tabView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams))
                        continue;
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) tabView.getLayoutParams();
                    mlp.setMarginStart(ViewUtils.getDimenSize(R.dimen.common_6));
                    mlp.setMarginEnd(ViewUtils.getDimenSize(R.dimen.common_6));
                    tabView.setLayoutParams(mlp);
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Each tab gets a portal, used by analytics and by selectTab matching, and a mode passed to
     * its StickerListFragment.
     */
    protected void addTabs() {
        StickerListFragment filterListFragment = new StickerListFragment();
        filterListFragment.setTitle(getString(R.string.main_pack_online));
        filterListFragment.setPortal("new");
        filterListFragment.setMode(10);
        tabs.add(filterListFragment);

        StickerListFragment recommendListFragment = new StickerListFragment();
        recommendListFragment.setTitle(getString(R.string.vip_recommend).toUpperCase());
        recommendListFragment.setPortal("DIY");
        recommendListFragment.setMode(7);
        tabs.add(recommendListFragment);

        StickerListFragment hdListFragment = new StickerListFragment();
        hdListFragment.setTitle("hd");
        hdListFragment.setPortal("HD");
        hdListFragment.setMode(5);
        tabs.add(hdListFragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to every fragment in the child manager, which includes the pager's
        // tab fragments.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * The key is lower-cased first. A key of the form portal,subtab scrolls to the tab whose
     * portal matches the first part and hands the subtab to that tab if it is a PackPageListener;
     * a plain key only scrolls. An unmatched portal falls back to index 0. Example: HD,x becomes
     * hd,x, matches the third tab's portal HD, scrolls to index 2, and passes x on. Any exception,
     * such as from a null key, is swallowed.
     */
    @Override
    public void selectTab(String tabKey) {
        try {
            Logger.d("StyleStickerMixFragment" , "onSelectTab: " + tabKey);
            tabKey = tabKey.toLowerCase();
            int selectedIndex = 0;
            PackPageListener listener = null;
            // Only keys that split into exactly two parts with a non-empty second part act; any
            // other key containing a comma does nothing.
            if (StringUtils.contains(tabKey, ",")) {
                String[] split = tabKey.split(",");
                if (split.length == 2) {
                    String subTab = split[1];
                    if (!StringUtils.isEmpty(subTab)) {
                        Logger.d("StyleStickerMixFragment", "on select tab sub tab = " + subTab);
                        for (int i = 0; i < tabs.size(); i++) {
                            if (StringUtils.isEqual(tabs.get(i).getPortal().toLowerCase(), split[0])) {
                                selectedIndex = i;
                                if (tabs.get(i) instanceof PackPageListener) {
                                    listener = (PackPageListener) tabs.get(i);
                                }
                                break;
                            }
                        }
                        scrollToTab(selectedIndex);
                        if (listener != null) {
                            listener.selectTab(subTab);
                        }
                    }
                }
            } else {
                for (int i = 0; i < tabs.size(); i++) {
                    if (StringUtils.isEqual(tabs.get(i).getPortal().toLowerCase(), tabKey)) {
                        selectedIndex = i;
                        break;
                    }
                }
                scrollToTab(selectedIndex);
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Replaces tab 2 with a custom view holding the HD icon and a red dot. The dot shows while the
     * stored flag is still true. The icon uses the selected drawable, animated or static depending
     * on the default style, only while tab 2 is selected, and the added listener keeps the icon
     * and dot in step with later selections.
     */
    protected void customizeHdTab() {
        View customView = LayoutInflater.from(requireContext())
                .inflate(R.layout.tab_sticker_hd_customview, null);
        ImageView hdImage = customView.findViewById(R.id.hd);
        ImageView redPointImage = customView.findViewById(R.id.red_point);
        redPointImage.setVisibility(KeyValueStore.getInstance().getBoolean(hdTabKey, true) ? View.VISIBLE : View.GONE);
        int drawableId = StickerAssets.DEFAULT_STYLE.isAnimated() ? R.drawable.anim_hd_selected : R.drawable.hd_selected;
        hdImage.setImageDrawable(ContextCompat.getDrawable(requireContext(), tabLayout.getSelectedTabPosition() == 2 ? drawableId : R.drawable.hd_unselected));
        // Removing and re-adding at the same index keeps tab order aligned with the pager, so this
        // tab still maps to the HD page.
        tabLayout.removeTabAt(2);
        TabLayout.Tab hdTab = tabLayout.newTab();
        hdTab.setCustomView(customView);
        tabLayout.addTab(hdTab, 2);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 2) {
                    hdImage.setImageDrawable(ContextCompat.getDrawable(requireContext(), drawableId));
                    redPointImage.setVisibility(View.GONE);
                    KeyValueStore.getInstance().put(hdTabKey, Boolean.FALSE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getPosition() == 2) {
                    hdImage.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.hd_unselected));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void setSelected(final boolean isSelected) {
        // Runs on the UI thread through ThreadUtils; when this holder becomes selected and its
        // views exist, child selection is refreshed from the TabLayout's current tab.
        UiTask task = new UiTask() {
            @Override
            public void run() {
                if (isSelected && tabLayout != null) {
                    updateTabSelection(tabLayout.getSelectedTabPosition());
                }
            }
        };
        ThreadUtils.runOnUi(task, 0, 0);
    }

    /**
     * Only has an effect if it is set before onViewCreated, because the config is read once in
     * initViews.
     */
    public void setConfig(StyleMainRecommend.Config config) {
        this.config = config;
    }

    /**
     * Maps the config's select key to a fixed index: new gives 0, recommend 1 and hd 2; a missing
     * config or any other key gives 0. The order of the checks decides the result when several
     * keys match.
     */
    private int resolveConfigTabIndex() {
        if (config == null) {
            return 0;
        }
        if (config.isSelectKey("new")) {
            return 0;
        }
        if (config.isSelectKey("recommend")) {
            return 1;
        }
        if (config.isSelectKey("hd")) {
            return 2;
        }
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain sticker_pager_view and view_pager_tab, which initViews looks up.
        return inflater.inflate(R.layout.fragment_style_sticker_mix, container, false);
    }
}
