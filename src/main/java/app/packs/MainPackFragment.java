/*
 * Builds the main packs screen: a tabbed pager of child pack pages, a two-image banner carousel
 * above it, and a tip bar that asks the user to turn on notifications. The page list is filled
 * once in setupTabs and shared by the pager adapter, the tab badges, the analytics event names and
 * findPageIndex, so a page's list index is also its pager and tab position. Swipes, tab taps,
 * banner clicks and the selectTab callback all end in notifyTabSelected, which flags only the
 * current StickerItemBase page as selected. The tip bar's visibility is recomputed on resume and
 * whenever the fragment is shown or hidden.
 */
package app.packs;

import app.config.ConfigLoader;
import app.helpers.NotificationUtils;
import app.sticker.CollectionUtils;
import text.StringUtils;
import app.sticker.list.StickerItemBase;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.tabs.TabLayout;
import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.widgets.PackPagerAdapter;

import storage.KeyValueStore;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import fe.AndroidVersion;
import listeners.PackPageListener;

import me.relex.circleindicator.CircleIndicator;

import events.EventBus;
import events.EventMessage;
import base.BaseFragment;
import analytics.Analytics;
import logging.Logger;

public class MainPackFragment extends BaseFragment implements PackPageListener {

    /**
     * Lets the host react to a click on the designer banner; only that banner uses it, and nothing
     * happens while no listener is set.
     */
    public interface BannerListener {
        void onBannerClick();
    }

    /**
     * Child pages in tab order, filled only by setupTabs; index i here must match tab i and pager
     * page i.
     */
    private final List<BaseFragment> pages = new LinkedList<>();
    private BannerListener bannerListener;
    private PackPagerAdapter packAdapter;
    private View notifTipBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * The two banner image views built in setupBanner; bannerAdapter hands out these same
     * instances instead of creating pages.
     */
    private final ArrayList<View> bannerViews = new ArrayList<>();

    private final PagerAdapter bannerAdapter = new PagerAdapter() {
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The view itself is returned as the page key, so isViewFromObject can match pages by
            // identity.
            container.addView(bannerViews.get(position));
            return bannerViews.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(bannerViews.get(position));
        }

        @Override
        public int getCount() { return bannerViews.size(); }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) { return view == object; }
    };

    // ---- Lifecycle ----

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Rechecks the tip bar each time the fragment is shown or hidden, so it follows the
        // current notification setting and the stored close flag.
        updateNotifTipBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the current tab on every resume, not only when the tab changes.
        trackSelectedTab();
        updateNotifTipBar();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_pack, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup order matters: setupTabs reads viewPager and tabLayout, which initViews looks up
        // first.
        initViews(view);
    }

    // ---- Setup ----

    private void initViews(View root) {
        viewPager = root.findViewById(R.id.pack_pager_view);
        tabLayout = root.findViewById(R.id.view_pager_tab);
        setupNotifTipBar(root);
        setupTabs();
        setupBanner(root);
    }

    private void setupTabs() {
        // The "sdcard" page is added, and added first, only under this check, so every later page
        // shifts by one when it is present: "for_you" is index 1 with it and index 0 without.
        if (ConfigLoader.getInstance().isWaPackEnabled() && AndroidVersion.getSdkVersion() >= 6L) {
            WaPackListFragment wa = new WaPackListFragment();
            wa.setTitle(getString(R.string.sdcard));
            wa.setPageId("sdcard");
            pages.add(wa);
        }

        MixPackFragment mix = new MixPackFragment();
        mix.setTitle(getString(R.string.main_sticker_mix));
        mix.setPageId("for_you");
        pages.add(mix);

        PackListFragment animate = new PackListFragment();
        animate.setListType(2);
        animate.setParentPageId(getPageId());
        animate.setPageId("animate");
        animate.setAnimated(true);
        animate.setTitle(getString(R.string.main_pack_online_anim));
        pages.add(animate);

        PackListFragment hd = new PackListFragment();
        hd.setListType(110);
        hd.setPageId("hd");
        hd.setTitle(getString(R.string.main_pack_online_hd));
        pages.add(hd);

        PackListFragment topShare = new PackListFragment();
        topShare.setListType(7);
        topShare.setPageId("top_share");
        topShare.setTitle(getString(R.string.main_pack_online_top_share));
        pages.add(topShare);

        packAdapter = new PackPagerAdapter(getChildFragmentManager(), pages);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) { notifyTabSelected(position); }
        });
        viewPager.setAdapter(packAdapter);
        // With four or five pages this always resolves to 3 kept-alive neighbours.
        viewPager.setOffscreenPageLimit(Math.min(pages.size(), 3));
        // Creates one tab per adapter page, so the loop below can read pages.get(i) for each tab
        // index i.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            BaseFragment page = pages.get(i);
            boolean showBadge = false;
            if (page instanceof PackListFragment) {
                // A list page gets a badge when its page index is 107; the animate page also gets
                // one until its tab has been selected once, which sets the stored flag at the tab
                // listener.
                showBadge = ((PackListFragment) page).getPageIndex() == 107;
                if (page.getPageId().equals("animate") && !KeyValueStore.getInstance().getBoolean("tab_pack_animate_selected")) {
                    showBadge = true;
                }
            }

            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // The sdcard tab is found by comparing its text, not by position, then becomes an
            // icon-only custom view with empty text.
            if (tab != null && StringUtils.isSameText(tab.getText(), getString(R.string.sdcard))) {
                tab.setIcon(R.drawable.icon_wa_dark);
                tab.setText("");
                tab.setCustomView(R.layout.tab_sticker_wa);
            }

            // The badge appears only if the tab exists; it stays until that tab is selected, when
            // the listener removes it.
            if (showBadge && tab != null) {
                BadgeDrawable badge = tab.getOrCreateBadge();
                badge.setBackgroundColor(Color.parseColor("#FFFF6464"));
                badge.setVisible(true);
            }
        }

        // Extends the pager-linked listener so tapping a tab still moves the pager to its page,
        // then adds badge removal, the animate flag and analytics.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getBadge() != null) {
                    tab.removeBadge();
                }

                // A tab whose text is null skips the flag and the analytics below; the sdcard tab
                // has empty text, not null, so it continues.
                if (tab.getText() == null) {
                    return;
                }

                if (StringUtils.isSameText(tab.getText(), getString(R.string.main_pack_online_anim))) {
                    KeyValueStore.getInstance().put("tab_pack_animate_selected", Boolean.TRUE);
                }
                // Logs only while the fragment is visible, with the page id in the event name,
                // e.g. "Packs_hd_Tab".
                if (isVisible()) {
                    Analytics.logEvent("Packs_" + pages.get(tab.getPosition()).getPageId() + "_Tab");
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the current tab again posts bus message code 101 with "top" for its
                // subscribers.
                EventBus.getDefault().post(new EventMessage(101, "top"));
            }
        });

        // The start page comes from the config entry; an id with no matching page, e.g. "new",
        // which exists only in the mix pager, falls to index 0 through findPageIndex.
        selectPage(findPageIndex(ConfigLoader.getInstance().getEntryByKey("pack", "new")));
    }

    private void setupBanner(View root) {
        ViewPager bannerViewPager = root.findViewById(R.id.banner_viewpager);
        // Both banners are set up the same way: bounds follow the image and FIT_XY stretches it to
        // the view.
        ImageView designer = new ImageView(requireContext());
        designer.setAdjustViewBounds(true);
        designer.setScaleType(ImageView.ScaleType.FIT_XY);
        designer.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.personal_home_banner_designer));
        designer.setOnClickListener(this::onDesignerBannerClick);
        bannerViews.add(designer);

        ImageView pack = new ImageView(requireContext());
        pack.setAdjustViewBounds(true);
        pack.setScaleType(ImageView.ScaleType.FIT_XY);
        pack.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.personal_home_banner_pack));
        pack.setOnClickListener(this::onPackBannerClick);
        bannerViews.add(pack);

        bannerViewPager.setAdapter(bannerAdapter);
        CircleIndicator indicator = root.findViewById(R.id.indicator);
        // Binds the dot indicator after the banner pager already has its adapter and both pages.
        indicator.setViewPager(bannerViewPager);
    }

    private void setupNotifTipBar(View root) {
        notifTipBar = root.findViewById(R.id.notif_tip_bar);
        notifTipBar.setOnClickListener(this::onNotifTipBarClick);
        ImageView close = root.findViewById(R.id.notif_tip_bar_close);
        close.setOnClickListener(this::onNotifTipBarClose);
    }

    // ---- Clicks ----

    private void onDesignerBannerClick(View v) {
        Analytics.logEvent("Packs_Banner_Designer_Click");
        if (bannerListener != null) {
            bannerListener.onBannerClick();
        }
    }

    private void onPackBannerClick(View v) {
        Analytics.logEvent("Packs_Banner_Pack_Click");
        // The pack banner jumps to the "top_share" page, or to page 0 if that id is not found.
        selectPage(findPageIndex("top_share"));
    }

    private void onNotifTipBarClick(View v) {
        // After the user returns from settings, onResume runs updateNotifTipBar, which hides the
        // bar once notifications are on.
        NotificationUtils.openNotificationSettings(getContext());
        Analytics.logEvent("Noti_TipBar_Click");
    }

    private void onNotifTipBarClose(View v) {
        Analytics.logEvent("Noti_TipBar_Close_Click");
        // Stores the close flag so updateNotifTipBar keeps the bar hidden from then on, even while
        // notifications stay off.
        KeyValueStore.getInstance().put("notif_tipbar_closed", Boolean.TRUE);
        notifTipBar.setVisibility(View.GONE);
    }

    // ---- Logic ----

    private void selectPage(int index) {
        // Out-of-range indexes, e.g. -1 or a value at or past the page count, are ignored and the
        // current page stays.
        if (index < 0 || index >= packAdapter.getCount()) {
            return;
        }
        viewPager.setCurrentItem(index, false);
        // Called directly because moving to the page that is already current does not raise a
        // page-selected callback from the pager.
        notifyTabSelected(index);
    }

    private void notifyTabSelected(int index) {
        // Exactly one StickerItemBase page, the one at index, gets true and all others false;
        // other page types are left alone.
        if (CollectionUtils.isEmpty(pages)) {
            return;
        }

        try {
            for (int i = 0; i < pages.size(); i++) {
                if (pages.get(i) instanceof StickerItemBase) {
                    ((StickerItemBase) pages.get(i)).setSelected(i == index);
                }
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, so a page failing in setSelected never breaks tab
            // switching.
            Logger.error("Main.Pack", "notifyTabSelected: ", e);
        }
    }

    private void trackSelectedTab() {
        if (tabLayout == null) {
            return;
        }
        // Uses the tab position as an index into pages, relying on tabs and pages being in the
        // same order.
        Analytics.logEvent("Packs_" + pages.get(tabLayout.getSelectedTabPosition()).getPageId() + "_Tab");
    }

    private void updateNotifTipBar() {
        if (notifTipBar == null) {
            return;
        }
        // The bar shows only when notifications are off and the user has not closed it: off and
        // not closed shows it, while on, or closed, hides it.
        NotificationManager nm = (NotificationManager) requireActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        boolean disabled = !nm.areNotificationsEnabled();
        boolean closed = KeyValueStore.getInstance().getBoolean("notif_tipbar_closed");
        boolean visible = disabled && !closed;
        notifTipBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private int findPageIndex(String packId) {
        Logger.debug("Main.Pack", "parsePageId: " + packId);
        // Repeats the condition setupTabs uses to add the sdcard page, so both agree on whether
        // that page exists.
        boolean noWaPage = !ConfigLoader.getInstance().isWaPackEnabled() || AndroidVersion.getSdkVersion() < 6L;
        // Without the WhatsApp page, an "sdcard" request falls back to the first page
        if (noWaPage && StringUtils.isSameString(packId, "sdcard")) {
            return 0;
        }

        // Returns the first page whose id matches; no match returns 0, the first page.
        for (int i = 0; i < pages.size(); i++) {
            if (StringUtils.isSameString(pages.get(i).getPageId(), packId)) {
                return i;
            }
        }
        return 0;
    }

    // ---- Callbacks ----

    @Override
    public void selectTab(String packId) {
        // Empty ids are ignored and the current page stays selected.
        if (StringUtils.isEmpty(packId)) {
            return;
        }
        selectPage(findPageIndex(packId));
    }

    public void setBannerListener(BannerListener listener) {
        bannerListener = listener;
    }
}
