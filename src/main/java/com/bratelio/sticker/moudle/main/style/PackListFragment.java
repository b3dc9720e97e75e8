/*
 * Runs the sticker packs screen: an app bar holding a search bar, a top banner carousel and a
 * notification tip bar, above a ViewPager of tab fragments linked to a TabLayout. In
 * onViewCreated, views are bound and the tab list is built: default fragments come first, then one
 * list fragment for each configured tag outside the predefined set, and the recommend config picks
 * the first tab to show. onResume rebuilds the carousel when the count of filtered banners
 * changes, and refreshes the WA tab badge and the tip bar. Tab selection marks the tab's Tab as
 * seen, clears its red point and logs analytics. Event bus subscriptions collect in
 * bannerSubscription, which is disposed in onDestroy; the banner's media player arrives through
 * PlayerEvent and is paused or restarted as the app bar collapses or expands.
 */
package com.bratelio.sticker.moudle.main.style;

import app.sticker.CollectionUtils;
import app.sticker.PackInstallChecker;
import text.StringUtils;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.config.ConfigLoader;

import kotlin.Unit;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.badge.BadgeUtils;
import com.google.android.material.tabs.TabLayout;
import com.wastickerkit.keyboard.R;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.bratelio.sticker.moudle.main.StyleActivity;
import com.bratelio.sticker.moudle.main.config.Tab;
import com.bratelio.sticker.moudle.stickers.TabTag;
import com.bratelio.sticker.pojo.TopBanner;
import com.bratelio.sticker.utils.extensions.FragmentExtensions;
import com.bratelio.sticker.widgets.AppBarStateChangeListener;
import com.bratelio.sticker.widgets.PackPagerAdapter;

import io.reactivex.Observer;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import listeners.PackPageListener;

import app.tab.TabProvider;

import app.helpers.NotificationUtils;

import admanager.AdManager;

import app.sticker.mix.StickerListFragment;

import app.sticker.list.StickerItemBase;

import maintabs.DefaultTabFragments;

import com.google.android.material.badge.ExperimentalBadgeUtils;

import base.BaseFragment;

import events.EventBus;
import events.EventMessage;
import events.EventObserver;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import analytics.Analytics;

import placement.AdPlacementUtils;

import logging.Logger;

import storage.KeyValueStore;

public class PackListFragment extends BaseFragment implements PackPageListener {

    private final String sourceTag = "new_tab_the_show";

    private AppBarLayout appBarLayout;
    private Banner<TopBanner, TopBannerAdapter> banner;
    private MediaPlayer mediaPlayer;

    private View notifTipBar;

    private ViewGroup bannerContainer;
    /**
     * Count of banners shown by the last rebuild in refreshBanners; a rebuild is skipped when the
     * new filtered count equals it.
     */
    private int bannerCount = 0;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private PackPagerAdapter pagerAdapter;
    /**
     * Config tag values in this list get no extra tab in setupTabs.
     */
    private final static List<String> predefinedTabTags = Arrays.asList("sticker_tab_new", "sticker_tab_foryou", "sticker_tab_trending", "sticker_tab_dailytop");
    /**
     * Tab pages in pager order; position i here must match TabLayout tab i and pager page i.
     */
    private final List<BaseFragment> tabFragments = new LinkedList<>();
    /**
     * Holds both event bus subscriptions so onDestroy can dispose them together; it is set to null
     * afterwards.
     */
    private CompositeDisposable bannerSubscription = new CompositeDisposable();

    /**
     * Read once when the fragment is constructed and used only by getSelectedTabIndex.
     */
    private StyleMainRecommend.Config recommendConfig = StyleMainRecommend.getConfig();
    /**
     * Created lazily by updateWaTabBadge and reused on each later resume.
     */
    private BadgeDrawable redBadge = null;
    /**
     * The current PlayerEvent subscription, kept so a later one can replace it inside
     * bannerSubscription.
     */
    private Disposable playerEventSubscription = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_style, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to every child fragment, including the tab pages, because they are
        // hosted by the child fragment manager.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        Iterator iterator = fragments.iterator();

        while(iterator.hasNext()) {
            Fragment child = (Fragment)iterator.next();
            child.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposeBannerSubscription();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Notification permission may change while the fragment is hidden, and show/hide
        // transactions do not trigger onResume.
        updateNotifTipBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Banners are refreshed first, then the WA badge and then the tip bar; each step reads its
        // own state, so the order is not significant.
        refreshBanners();
        updateWaTabBadge();
        updateNotifTipBar();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Warms both ad placements before the user reaches them.
        AdManager.getInstance().preload(AdPlacementUtils.getPlacement("pdb1"), AdPlacementUtils.getPlacement("sdb1"));

        EventBus.getInstance().observe(EventMessage.class).subscribe(new EventObserver<EventMessage>() {
            @Override
            public void onNext(EventMessage message) {
                int what = message.getWhat();
                if (what == 400) {
                    for (int i = 0; i < pagerAdapter.getFragments().size(); i++) {
                        Fragment fragment = (Fragment) pagerAdapter.getFragments().get(i);
                    }
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                bannerSubscription.add(d);
            }
        });
    }

    @Override
    public void selectTab(String tab) {
        // A null or empty request is ignored.
        if (StringUtils.isEmpty(tab)) {
            return;
        }
        try {
            Logger.d("PackListFragment", "onSelectTab: " + tab);
            int selectedTabIndex = 0;
            // Matching is case-insensitive because the request and each fragment name are lowered
            // before comparing.
            tab = tab.toLowerCase();
            // A plain name such as "artist" picks the first fragment named that way. If no name
            // matches, selectedTabIndex stays 0 and the first tab is shown.
            if (!StringUtils.contains(tab, ",")) {
                for (int i = 0; i < tabFragments.size(); i++) {
                    if (StringUtils.equalsText(tabFragments.get(i).getName().toLowerCase(), tab)) {
                        selectedTabIndex = i;
                        break;
                    }
                }
                jumpToTab(selectedTabIndex);
                return;
            }
            // "artist,new" splits into ["artist","new"]: the pager jumps to the artist tab, and
            // "new" is passed to that fragment if it is a PackPageListener. Input that splits into
            // more or fewer than two parts, or has an empty second part, selects nothing.
            String[] tabs = tab.split(",");
            if (tabs.length == 2) {
                String subTab = tabs[1];
                if (!StringUtils.isEmpty(subTab)) {
                    Logger.d("PackListFragment", "on select tab sub tab = " + subTab);
                    PackPageListener subPageListener = null;
                    for (int i = 0; i < tabFragments.size(); i++) {
                        if (StringUtils.equalsText(tabFragments.get(i).getName().toLowerCase(), tabs[0])) {
                            selectedTabIndex = i;
                            if (tabFragments.get(i) instanceof PackPageListener) {
                                subPageListener = (PackPageListener) tabFragments.get(i);
                            }
                            break;
                        }
                    }
                    jumpToTab(selectedTabIndex);
                    if (subPageListener != null) {
                        subPageListener.selectTab(subTab);
                    }
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    private void addAppBarListener() {
        // Each call registers a new listener on the app bar; refreshBanners calls this again on
        // every rebuild.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, AppBarStateChangeListener.State state) {
                // Banner playback follows the app bar: it pauses when the bar is fully collapsed
                // and restarts when the bar is fully expanded. Other states change nothing.
                if (state == AppBarStateChangeListener.State.COLLAPSED) {
                    if (mediaPlayer != null) {
                        // MediaPlayer throws IllegalStateException when called in an invalid
                        // state, for example after release, so errors here are swallowed.
                        try {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                            }
                        } catch (Exception e) {

                        }

                    }
                } else if (state == AppBarStateChangeListener.State.EXPANDED) {
                    if (mediaPlayer != null) {
                        try {
                            if (!mediaPlayer.isPlaying()) {
                                mediaPlayer.start();
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }
        });
    }

    /**
     * Views must be bound before setupTabs, which uses viewPager and tabLayout.
     */
    private void initViews(View v) {
        viewPager = v.findViewById(R.id.pack_pager_view);
        tabLayout = v.findViewById(R.id.view_pager_tab);
        bindAppBar(v);
        bindNotifTipBar(v);
        setupTabs();
    }

    //切换到指定 tab，并清除其红点
    private Unit selectTab(int index) {
        BaseFragment fragment = tabFragments.get(index);
        Tab tab = null;
        // Only TabProvider fragments carry a Tab. For any other fragment, tab stays null and
        // hideTabRedPoint returns without changing anything.
        if (fragment instanceof TabProvider) {
            tab = ((TabProvider) fragment).getTab();
            if (tab != null) {
                tab.markSeen();
            }
        }
        hideTabRedPoint(tab, tabLayout.getTabAt(index));

        if (viewPager == null) {
            return Unit.INSTANCE;
        }
        // false switches pages without the smooth scroll animation.
        viewPager.setCurrentItem(index, false);

        Analytics.logEvent("Packs_" + tabFragments.get(index).getName() + "_Tab");
        return Unit.INSTANCE;
    }

    private void jumpToTab(final int index) {
        Logger.d("PackListFragment", "jumpToTab: " + index);
        // Out-of-range indexes are dropped; for example, getSelectedTabIndex returning 2 does
        // nothing when only two tabs exist.
        if (index < 0 || index >= pagerAdapter.getCount()) {
            return;
        }
        FragmentExtensions.runSafely(this, () -> selectTab(index));
    }

    private void customizeTabViews() {
        // Relies on TabLayout tab i and tabFragments entry i describing the same page, which
        // setupWithViewPager establishes from the adapter.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            BaseFragment tabFragment = tabFragments.get(i);
            if (tabAt != null && tabFragment != null) {
                Tab tab = null;
                if (tabFragment instanceof TabProvider) {
                    Tab targetTab2 = ((TabProvider) tabFragment).getTab();
                    tab = targetTab2;
                }
                // These three names get custom layouts. The built-in text is cleared and the title
                // is written into the custom view instead. Other tabs keep their default text.
                if (StringUtils.equalsText(tabFragment.getName(), "sdcard")) {
                    tabAt.setText("");
                    tabAt.setCustomView(R.layout.style_tab_sticker_wa);
                    setTabTitle(tab, tabAt);
                } else if (StringUtils.equalsText(tabFragment.getName(), "Artist")) {
                    tabAt.setText("");
                    tabAt.setCustomView(R.layout.style_tab_sticker_artist);
                    setTabTitle(tab, tabAt);
                } else if (StringUtils.equalsText(tabFragment.getName(), "from_artist")) {
                    tabAt.setText("");
                    tabAt.setCustomView(R.layout.style_tab_from_artist);
                    setTabTitle(tab, tabAt);

                }
                // Tabs with a custom view show the red_point view; tabs without one get a
                // BadgeDrawable.
                showTabBadge(tab, tabAt);
            }
        }
    }

    private void setTabTitle(@Nullable Tab tab, TabLayout.Tab tabAt) {
        if (tab == null) {
            return;
        }
        View customTabView = tabAt.getCustomView();
        if (customTabView == null) {
            return;
        }
        // The title view is optional in a custom layout; a missing view, a null Tab or an empty
        // title leaves the text as it is.
        TextView tabTitleView = customTabView.findViewById(androidx.media.R.id.title);
        if (tabTitleView == null) {
            return;
        }
        if (!TextUtils.isEmpty(tab.getTitle())) {
            tabTitleView.setText(tab.getTitle());
        }
    }

    /**
     * Both badge styles are covered: a BadgeDrawable added by showTabBadge is removed first,
     * otherwise the custom view's red_point is hidden.
     */
    private void hideTabRedPoint(@Nullable Tab tab, @Nullable TabLayout.Tab tabAt) {
        if (tab == null || tabAt == null) {
            return;
        }
        if (tabAt.getBadge() != null) {
            tabAt.removeBadge();
            return;
        }
        View customTabView = tabAt.getCustomView();
        if (customTabView == null) {
            return;
        }
        View redDot = customTabView.findViewById(R.id.red_point);
        if (redDot == null) {
            return;
        }
        redDot.setVisibility(View.GONE);
    }

    private void showTabBadge(Tab tab, TabLayout.Tab tabLayoutTab) {
        // Nothing is shown unless the Tab asks for a red point.
        if (tab != null && tabLayoutTab != null && tab.isShowRedPoint()) {
            View customView = tabLayoutTab.getCustomView();
            if (customView != null) {
                View redPoint = customView.findViewById(R.id.red_point);
                if (redPoint != null) {
                    redPoint.setVisibility(View.VISIBLE);
                }
            } else {
                BadgeDrawable badge = tabLayoutTab.getOrCreateBadge();
                // The colour is opaque (alpha FF) and matches the one used for redBadge.
                badge.setBackgroundColor(Color.parseColor("#FFFF6464"));
                badge.setVisible(true);
            }
        }
    }


    private void notifyTabSelected(int position) {
        Logger.d("PackListFragment", "notifyTabSelected: Tab " + position);

        // Called by the pager's page listener; an empty list means there are no pages to notify.
        if (CollectionUtils.isEmpty(tabFragments)) {
            return;
        }
        try {
            for (int i = 0; i < tabFragments.size(); i++) {
                // Each StickerItemBase page learns whether it is the newly selected one; for
                // example, position 2 sets page 2 to true and all other pages to false.
                if (tabFragments.get(i) instanceof StickerItemBase) {
                    ((StickerItemBase) tabFragments.get(i)).setSelected(i == position);
                }
            }
        } catch (Exception e) {
            Logger.e("PackListFragment", "notifyTabSelected: ", e);
        }
    }

    /**
     * Works only on the first tab tagged "WA" that has a custom view, and returns after it even
     * when that view has no red_point.
     */
    @OptIn(markerClass = ExperimentalBadgeUtils.class)
    private void updateWaTabBadge() {
        if (tabLayout == null) {
            return;
        }
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null && StringUtils.equalsObject(tabAt.getTag(), "WA") && tabAt.getCustomView() != null) {
                View redPoint = tabAt.getCustomView().findViewById(R.id.red_point);
                if (redPoint != null) {
                    // Defaults to true, so the badge stays hidden until the stored flag is
                    // explicitly false.
                    boolean waTabSelected = KeyValueStore.getInstance().getBoolean("tab_sticker_wa_selected", true);
                    FrameLayout container = tabAt.getCustomView().findViewById(R.id.container);
                    if (redBadge == null) {
                        redBadge = BadgeDrawable.create(requireContext());
                        redBadge.setBackgroundColor(Color.parseColor("#FFFF6464"));
                        redBadge.setVisible(true);
                    }
                    // Detaching first keeps one badge attached across repeated resumes; it is
                    // attached again only while the WA tab is unselected.
                    BadgeUtils.detachBadgeDrawable(redBadge, redPoint);
                    if (!waTabSelected) {
                        BadgeUtils.attachBadgeDrawable(redBadge, redPoint, container);
                    }
                }
                return;
            }
        }
    }

    private void setupTabs() {
        // Default fragments always take the leading positions, so the fixed indexes from
        // getSelectedTabIndex refer to them.
        tabFragments.addAll(DefaultTabFragments.INSTANCE.create());
        List<TabTag> tabTags = ConfigLoader.getInstance().getStickerTabTags();
        Iterator<TabTag> it = tabTags.iterator();
        while (it.hasNext()) {
            TabTag tag = it.next();
            // Tags such as "sticker_tab_new" are skipped; every other tag becomes a
            // StickerListFragment page placed after the defaults, in config order.
            if (predefinedTabTags.contains(tag.getTag())) {
                //跳过预定义的tab
            } else {
                StickerListFragment tabFragment = new StickerListFragment();
                tabFragment.setTitle(tag.getTitle());
                tabFragment.setSource("tag");
                tabFragment.setMode(4);
                tabFragment.setTab(tag);
                tabFragments.add(tabFragment);
            }
        }

        pagerAdapter = new PackPagerAdapter(getChildFragmentManager(), tabFragments);
        // The page listener is added before the adapter so the first page selection reaches
        // notifyTabSelected.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                notifyTabSelected(position);
            }
        });

        viewPager.setAdapter(pagerAdapter);
        // Setting the limit to the number of pages keeps every tab page alive instead of
        // recreating them on swipe.
        viewPager.setOffscreenPageLimit(tabFragments.size());
        // TabLayout tabs exist only after this call, which is why customizeTabViews runs later.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The fragment comes from the TabLayout's selected position; the tab argument is
                // used only to clear its red point.
                BaseFragment fragment = tabFragments.get(tabLayout.getSelectedTabPosition());
                BaseFragment tabFragment = fragment;

                Tab targetTab = null;
                if (tabFragment instanceof TabProvider) {
                    Tab targetTab2 = ((TabProvider) tabFragment).getTab();
                    targetTab = targetTab2;
                    if (targetTab != null) {
                        targetTab.markSeen();
                    }
                }
                hideTabRedPoint(targetTab, tab);

                // The "Artist" click event is logged in addition to the general per-tab event
                // below.
                if (targetTab != null) {
                    String targetTabName = targetTab.getName();
                    if (TextUtils.equals(targetTabName, "Artist")) {
                        Analytics.logEvent("Packs_Artist_Tab_click");
                    }
                }

                if (tabFragment != null && !StringUtils.isEmpty(tabFragment.getName())) {
                    Analytics.logEvent("Packs_" + tabFragment.getName() + "_Tab");
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the current tab again posts event 101 with "top" to every observer of
                // EventMessage.
                EventBus.getInstance().post(new EventMessage(101, "top"));
            }
        });
        customizeTabViews();

        // The first tab is chosen only after custom views and badges are in place, so selecting it
        // clears the right red point.
        int index = getSelectedTabIndex();
        jumpToTab(index);
    }

    private void bindAppBar(View dashboard) {
        bindSearchBar(dashboard);
        appBarLayout = dashboard.findViewById(R.id.appbar);
        bannerContainer = dashboard.findViewById(R.id.banner_container);
        banner = dashboard.findViewById(R.id.banner);
    }

    private void disposeBannerSubscription() {
        // Safe to call more than once: after the first call the field is null and later calls
        // return here.
        if (bannerSubscription == null) {
            return;
        }
        if (!bannerSubscription.isDisposed()) {
            // The composite is cleared and then disposed, which ends each subscription it holds
            // before the reference is dropped.
            bannerSubscription.clear();
            bannerSubscription.dispose();
        }
        bannerSubscription = null;
    }

    private void refreshBanners() {
        List<TopBanner> banners = ConfigLoader.getInstance().getBanners();
        // Installed ad banners are removed before counting, so installing an advertised package
        // can shrink the carousel on the next resume.
        removeInstalledAds(banners);

        // Unchanged counts skip the rebuild; a first resume with 0 banners returns here and leaves
        // the container's visibility as it is.
        if (bannerCount == banners.size()) {
            return;
        }
        bannerCount = banners.size();
        if (bannerCount != 0) {
            Analytics.logEvent("Banner_Show");
        }

        bannerContainer.setVisibility(banners.isEmpty() ? View.GONE : View.VISIBLE);
        TopBannerAdapter adapter = new TopBannerAdapter(banners, banner);
        banner.setAdapter(adapter);
        banner.addBannerLifecycleObserver(this);
        // Auto-loop is off, so pages change only when the user swipes.
        banner.isAutoLoop(false);
        banner.setIndicator(new CircleIndicator(getContext()));
        banner.setOnBannerListener(this::onBannerClick);
        // Rebuilds register a fresh app bar listener and PlayerEvent subscription each time.
        addAppBarListener();

        EventBus.getInstance().observe(TopBannerAdapter.PlayerEvent.class).subscribe(new Observer<TopBannerAdapter.PlayerEvent>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                if (playerEventSubscription != null) {
                    // CompositeDisposable.remove also disposes the old subscription, so only the
                    // newest PlayerEvent observer stays active.
                    bannerSubscription.remove(playerEventSubscription);
                }
                playerEventSubscription = d;
                bannerSubscription.add(d);
            }

            @Override
            public void onNext(@NonNull TopBannerAdapter.PlayerEvent topBannerEvent) {
                // The latest event's player replaces the previous one; the app bar listener reads
                // this field.
                mediaPlayer = topBannerEvent.player;
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void updateNotifTipBar() {
        if (notifTipBar == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) requireActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        boolean enabled = manager.areNotificationsEnabled();
        boolean tipBarClosed = KeyValueStore.getInstance().isTrue("notif_tipbar_closed");
        //不显示，如果 通知已经打开了 或者 曾经关闭过 通知提示栏
        boolean show = !(enabled || tipBarClosed);
        int visibility = show ? View.VISIBLE : View.GONE;
        notifTipBar.setVisibility(visibility);
    }

    private void onBannerClick(TopBanner data, int position) {
        Analytics.logEvent("Banner_Click");
        // The click opens the banner's URL through openUrl.
        openUrl(data.clickUrl);
    }

    private void bindNotifTipBar(View v) {
        notifTipBar = v.findViewById(R.id.notif_tip_bar);
        // Tapping the bar opens notification settings, and its close button hides it for good.
        notifTipBar.setOnClickListener(this::onNotifTipClick);
        final ImageView tipBarCloseBtn = (ImageView) v.findViewById(R.id.notif_tip_bar_close);
        tipBarCloseBtn.setOnClickListener(this::onNotifTipClose);
    }

    private void bindSearchBar(View dashboard) {
        View searchBar = dashboard.findViewById(com.applovin.sdk.R.id.search_bar);
        searchBar.setOnClickListener(this::onSearchClick);
        // Config decides whether the search bar is shown.
        searchBar.setVisibility(ConfigLoader.getInstance().isSearchBarEnabled() ? View.VISIBLE : View.GONE);
    }

    private void onSearchClick(View view) {
        Analytics.logEvent("Main_Style_Pack_Search_Clicked");
        // Outside StyleActivity the click is logged but nothing opens.
        if (getActivity() instanceof StyleActivity) {
            ((StyleActivity) getActivity()).selectTab(R.id.search_content);
        }
    }

    private void onNotifTipClose(View view) {
        Analytics.logEvent("Noti_TipBar_Close_Click");
        // The stored flag keeps updateNotifTipBar from showing the bar again.
        KeyValueStore.getInstance().put("notif_tipbar_closed", true);
        notifTipBar.setVisibility(View.GONE);
    }

    private void onNotifTipClick(View view) {
        NotificationUtils.openSettings(getContext());
        Analytics.logEvent("Noti_TipBar_Click");
    }

    private void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // A URL that no installed app can open throws ActivityNotFoundException, which is
            // ignored here.
            startActivity(intent);
        } catch (ActivityNotFoundException ignore) {
        }
    }

    /**
     * Changes the list in place, so it must support Iterator.remove. Only AD banners with a
     * package name that is installed are dropped.
     */
    private void removeInstalledAds(List<TopBanner> banners) {
        Iterator<TopBanner> iter = banners.iterator();
        while (iter.hasNext()) {
            TopBanner banner = iter.next();
            if (banner.bannerType != TopBanner.BannerType.AD) {
                continue;
            }
            if (!TextUtils.isEmpty(banner.pkgName)) {
                if (PackInstallChecker.isInstalled(getContext(), banner.pkgName)) {
                    iter.remove();
                }
            }
        }
    }

    //获取当前应该选中的tab
    private int getSelectedTabIndex() {
        // Keys are checked in a fixed order, for_you, then sticker, then from, and the first match
        // wins. Each key maps to a fixed pager position, and with no match the first tab is used.
        boolean isForYou = recommendConfig.isSelectKey("for_you");
        if (isForYou) {
            return 0;
        }
        boolean isSticker = recommendConfig.isSelectKey("sticker");
        if (isSticker) {
            return 1;
        }
        boolean isFrom = recommendConfig.isSelectKey("from");
        if (isFrom) {
            return 2;
        }
        return 0;
    }
}
