/*
 * Builds the sticker home screen: a collapsing app bar with a top banner, a tab strip and a pager
 * of child list fragments. setupPager assembles the tab list once from style flags and remote tab
 * tags. The pager adapter and tab strip are both built from that same tabs list, so a position in
 * one matches the same position in the others. selectTab(String) and the initial entrance target
 * turn tab ids into pager positions. On each resume the fragment refreshes the popup toast, the
 * notification tip bar, the banner list and the red-point badge, and it pauses or restarts a
 * banner media player as the app bar collapses or expands.
 */
package app.stickerlist;

import app.sticker.DebugUtils;
import app.sticker.CollectionUtils;
import app.sticker.PackInstallChecker;
import app.sticker.SafHelper;
import text.StringUtils;
import app.sticker.ViewUtils;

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
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import popup.PopToast;
import popup.PopToastListener;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.badge.BadgeUtils;
import com.google.android.material.tabs.TabLayout;
import app.sticker.ThreadUtils;
import com.calrolin.usercenter.UserCenter;
import com.wastickerkit.keyboard.R;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.bratelio.sticker.moudle.main.style.TopBannerAdapter;
import com.bratelio.sticker.moudle.stickers.StickerTagListActivity;
import com.bratelio.sticker.moudle.stickers.TabTag;
import com.bratelio.sticker.pojo.TopBanner;
import com.bratelio.sticker.widgets.AppBarStateChangeListener;
import com.bratelio.sticker.widgets.PackPagerAdapter;

import app.config.ConfigLoader;
import app.helpers.NotificationUtils;
import app.helpers.ToastHelper;
import app.helpers.WhatsAppHelper;
import app.sticker.list.StickerItemBase;
import app.sticker.wa.WaDocListFragment;
import app.sticker3.StickerPrefs;
import sticker.base.StickerAssets;

import fe.AndroidVersion;

import io.reactivex.Observer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import listeners.PackPageListener;

import io.reactivex.disposables.Disposable;

import base.BaseFragment;

import events.EventBus;
import events.EventMessage;
import db.AppContext;
import storage.KeyValueStore;
import analytics.Analytics;
import logging.Logger;
import com.google.android.material.badge.ExperimentalBadgeUtils;

public class StickerListFragment3 extends BaseFragment implements PackPageListener {

    /**
     * Reserved tag ids, checked against each remote tag in setupPager. The mix styles drop these
     * tags entirely, while the default style keeps them aside to feed the fixed new, trending and
     * daily-top tabs.
     */
    private static final List<String> tabTagIds = Arrays.asList("sticker_tab_new", "sticker_tab_foryou", "sticker_tab_trending", "sticker_tab_dailytop");

    private AppBarLayout appBar;
    private ViewGroup bannerContainer;
    private Banner<TopBanner, TopBannerAdapter> banner;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private PackPagerAdapter pagerAdapter;
    /**
     * Ordered child pages, where index i is pager position i. The tab id stored on each page names
     * its analytics event and is what path-based selection matches against.
     */
    private List<BaseFragment> tabs = new LinkedList<>();
    /**
     * Most recent player reported by the banner adapter through a PlayerEvent. The app bar
     * listener pauses or starts it.
     */
    private MediaPlayer mediaPlayer;
    private PopToast popupToast;
    private View notifTipBar;

    /**
     * Size of the last banner list applied. loadBanners rebuilds the banner only when the filtered
     * size differs from this value.
     */
    private int bannerCount = 0;

    /**
     * Created lazily and reused by updateWaBadge, so repeated refreshes detach and reattach the
     * same drawable.
     */
    private BadgeDrawable redPointBadge = null;

    /**
     * Subscription to banner player events. It is replaced on each new subscription and disposed
     * in onDestroy.
     */
    private Disposable playerEventDisposable;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_sticker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Wiring happens only once the inflated layout exists. Inside initViews the order matters,
        // because setupPager needs viewPager and tabLayout, which are looked up just before it.
        initViews(view);
    }

    private void initViews(View view) {
        viewPager = view.findViewById(R.id.sticker_pager_view);
        tabLayout = view.findViewById(R.id.view_pager_tab);

        setupNotifTipBar(view);
        setupPager();
        setupPopupToast(view);
        // bindViews runs after setupPager, so appBar, banner and toolbar are still null during
        // pager setup. They are first used in onResume through loadBanners.
        bindViews(view);

        // Opens the full tag list screen.
        view.findViewById(R.id.tab_more_btn).setOnClickListener(v -> onTagMoreClick(v));
    }

    private void setupPopupToast(View view) {
        // The popup exists only when toast 1 is still due and storage is not scoped. Otherwise
        // popupToast stays null, and updatePopupState returns early.
        if (ToastHelper.shouldShowToast(1) && !SafHelper.isScopedStorage()) {
            ViewStub stub = view.findViewById(R.id.common_pop_toast);
            popupToast = new PopToast(stub, new PopToastListener() {
                @Override
                public void onClose(int id) {
                    // Closing toast 0 records it with a second argument of 0, while the action
                    // path below records 1 for the same toast.
                    switch (id) {
                        case 0:
                            ToastHelper.recordToastShown(0, 0);
                            Analytics.logEvent("StickerList_Pop_Join_Close");
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onAction(int id) {
                    switch (id) {
                        case 0:
                            ToastHelper.recordToastShown(0, 1);
                            popupToast.hide(true);
                            // The group link is read from the user center at click time, not
                            // cached.
                            WhatsAppHelper.joinWhatsAppGroup(AppContext.getContext(), UserCenter.getInstance().getGroupLink());
                            Analytics.logEvent("StickerList_Pop_Join_Click");
                            break;
                        default:
                            // Any id other than 0 requests notification permission, which needs a
                            // live activity.
                            if (ViewUtils.isActivityDead(getActivity())) {
                                return;
                            }
                            NotificationUtils.requestNotificationPermission(getActivity()).subscribe(new Observer<Boolean>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Boolean granted) {
                                    // Only a granted result records toast 1 as done and hides it.
                                    // A denial leaves the popup up, and errors or completion are
                                    // ignored.
                                    if (granted) {
                                        ToastHelper.recordToastShown(1, 1);
                                        popupToast.hide(true);
                                        Analytics.logEvent("StickerList_Pop_Permission_Click");
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                            // Logged on every request before the result arrives, so a granted
                            // request logs this event name twice.
                            Analytics.logEvent("StickerList_Pop_Permission_Click");
                            break;
                    }
                }
            });

            ThreadUtils.runWithCallback(new ThreadUtils.ResultCallback() {
                @Override
                public void callback(Exception e) {
                    // Content is set and shown only for the mix-permission style, and only if
                    // toast 1 is still due when the callback runs.
                    if (!StickerAssets.DEFAULT_STYLE.isMixPermissionStyle()) {
                        return;
                    }
                    if (ToastHelper.shouldShowToast(1)) {
                        popupToast.setContent(1, R.drawable.storage_icon, R.string.request_permission_tip, R.string.do_it, false);
                        popupToast.show();
                        Analytics.logEvent("StickerList_Pop_Permission_Show");
                    }
                }
            });
        }
    }

    private void setupNotifTipBar(View view) {
        notifTipBar = view.findViewById(R.id.notif_tip_bar);
        // Tapping the bar opens notification settings. The close button hides it and stores that
        // choice.
        notifTipBar.setOnClickListener(v -> onNotifTipClick(v));
        ImageView closeView = view.findViewById(R.id.notif_tip_bar_close);
        closeView.setOnClickListener(v -> onNotifTipClose(v));
    }

    private void bindViews(View view) {
        appBar = view.findViewById(R.id.appbar);
        bannerContainer = view.findViewById(R.id.banner_container);
        banner = view.findViewById(R.id.banner);
        toolbar = view.findViewById(R.id.toolbar);
    }

    private void setupPager() {

        // The sdcard tab is added only when the config enables it. It uses a document-based list
        // on scoped storage, and otherwise the older list from SDK version 10 up or in debug mode.
        // When present it is always position 0.
        if (ConfigLoader.getInstance().isWaStickerEnabled()) {
            if (SafHelper.isScopedStorage()) {
                // Both sdcard variants share the tab id sdcard and the same title, which setupTabs
                // later matches to swap in the WA custom view.
                WaDocListFragment waFragment = new WaDocListFragment();
                waFragment.setTitle(getString(R.string.sdcard));
                waFragment.setTabId("sdcard");
                tabs.add(waFragment);
            } else if (AndroidVersion.getSdkVersion() >= 10 || DebugUtils.isDebugModeOn()) {
                StickerListFragment2 fragment = new StickerListFragment2();
                fragment.setTitle(getString(R.string.sdcard));
                fragment.setTabId("sdcard");
                tabs.add(fragment);
            }
        }

        // In the mix styles the for-you, animated and HD tabs come first, then one generic tag tab
        // per remote tag that is not reserved.
        if (StickerAssets.DEFAULT_STYLE.isMixStyle() || StickerAssets.DEFAULT_STYLE.isMixPermissionStyle()) {
            MixStickerFragment mixFragment = new MixStickerFragment();
            mixFragment.setTitle(getString(R.string.main_sticker_mix));
            mixFragment.setTabId("for_you");
            tabs.add(mixFragment);

            StickerListFragment animFragment = new StickerListFragment();
            // Only the animated tab is given the parent tab id.
            animFragment.setParentTabId(getTabId());
            animFragment.setTabId("animate");
            animFragment.setAnimated(Boolean.TRUE);
            animFragment.setListType(1);
            animFragment.setTitle(getString(R.string.main_pack_online_anim));
            tabs.add(animFragment);

            StickerListFragment hdFragment = new StickerListFragment();
            hdFragment.setTitle(getString(R.string.main_pack_online_hd));
            hdFragment.setTabId("hd");
            hdFragment.setListType(5);
            tabs.add(hdFragment);

            List<TabTag> tags = ConfigLoader.getInstance().getStickerTabTags();
            for (TabTag tabTag : tags) {
                if (tabTagIds.contains(tabTag.getTag())) {
                    continue;
                }
                StickerListFragment f = new StickerListFragment();
                f.setTitle(tabTag.getTitle());
                f.setTabId("tag");
                f.setListType(4);
                f.setTab(tabTag);
                tabs.add(f);
            }

        } else {
            // Default style: a new tab comes first, then the generic tag tabs, then the daily-top
            // and trending tabs at the end.
            StickerListFragment newFragment = new StickerListFragment();
            newFragment.setTitle(getString(R.string.main_pack_online));
            newFragment.setTabId("new");
            newFragment.setListType(1);
            tabs.add(newFragment);

            Map<String, TabTag> tagMap = new HashMap<>();
            List<TabTag> tags = ConfigLoader.getInstance().getStickerTabTags();
            for (TabTag tabTag : tags) {
                if (tabTagIds.contains(tabTag.getTag())) {
                    // Reserved tags are kept aside rather than becoming tabs, so their data can be
                    // attached to the fixed tabs below. A reserved tag missing from the config
                    // yields null from tagMap.
                    tagMap.put(tabTag.getTag(), tabTag);
                    continue;
                }
                StickerListFragment f = new StickerListFragment();
                f.setTitle(tabTag.getTitle());
                f.setTabId("tag");
                f.setListType(4);
                f.setTab(tabTag);
                tabs.add(f);
            }

            // This is set after the loop because the new tab is added before the reserved tags are
            // collected.
            newFragment.setTab(tagMap.get("sticker_tab_new"));

            StickerListFragment dailyFragment = new StickerListFragment();
            dailyFragment.setTitle(getString(R.string.main_pack_online_daily_download));
            dailyFragment.setTabId("daily_top");
            dailyFragment.setListType(3);
            dailyFragment.setTab(tagMap.get("sticker_tab_dailytop"));
            tabs.add(dailyFragment);

            StickerListFragment hotFragment = new StickerListFragment();
            hotFragment.setTitle(getString(R.string.main_pack_online_download));
            hotFragment.setTabId("trending");
            hotFragment.setListType(2);
            hotFragment.setTab(tagMap.get("sticker_tab_trending"));
            tabs.add(hotFragment);
        }

        pagerAdapter = new PackPagerAdapter(getChildFragmentManager(), tabs);

        // The listener is registered before setAdapter. It logs analytics only while the fragment
        // is visible and swallows any failure looking up the tab.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                notifyPageSelected(position);
                try {
                    if (isVisible()) {
                        Analytics.logEvent("StickerList_" + tabs.get(position).getTabId() + "_Tab");
                    }
                } catch (Exception ignored) {
                }
            }
        });

        // Keeps every created page alive. With five tabs the limit is 4, so swiping never destroys
        // a sibling page's state.
        viewPager.setOffscreenPageLimit(tabs.size() - 1);
        viewPager.setAdapter(pagerAdapter);

        // setupTabs must run after the adapter is attached, since it reads the tab count and pages
        // from it.
        setupTabs();

        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {

            @Override
            public void onTabSelected(@NonNull com.google.android.material.tabs.TabLayout.Tab tab) {
                // Selecting a tab clears its badge. The animate flag is matched by tab text, while
                // the sdcard tab is matched by the WA tag because setupTabs blanks its text.
                if (tab.getBadge() != null) {
                    tab.removeBadge();
                }

                if (StringUtils.isEqualObject(tab.getText(), getString(R.string.main_pack_online_anim))) {
                    KeyValueStore.getInstance().putBoolean("tab_sticker_animate_selected", Boolean.TRUE);
                }
                if (StringUtils.isEqualObject(tab.getTag(), "WA")) {
                    KeyValueStore.getInstance().putBoolean("tab_sticker_wa_selected", Boolean.TRUE);
                    updateWaBadge();
                }
            }

            @Override
            public void onTabReselected(@NonNull com.google.android.material.tabs.TabLayout.Tab tab) {
                // Reselecting any tab posts event 201 with "top" on the bus for subscribers.
                EventBus.getDefault().post(new EventMessage(201, "top"));
            }
        });

        // onlyShowWA stays true on first entry or below SDK version 10. It is passed to the
        // entrance lookup along with "sticker" and "new".
        boolean onlyShowWA = true;
        if (!StickerPrefs.isFirstIn()) {
            if (AndroidVersion.getSdkVersion() >= 10) {
                onlyShowWA = false;
            }
        }

        // The target id is remapped before parsing, so an unavailable sdcard target becomes new.
        String tab = resolveTabId(ConfigLoader.getInstance().getEntranceTarget(onlyShowWA, "sticker", "new"));
        int pos = parsePageId(tab);
        selectTab(pos);
    }

    private void selectTab(int pos) {
        // Out-of-range positions are ignored. setCurrentItem with false jumps without animation,
        // and the selection flags are pushed here directly as well.
        if (pos < 0 || pos >= pagerAdapter.getCount()) {
            return;
        }
        viewPager.setCurrentItem(pos, false);
        notifyPageSelected(pos);
    }

    private void notifyPageSelected(int pos) {
        // Marks only the page at pos as selected among the pages implementing StickerItemBase, and
        // clears the rest. A negative pos clears every page.
        if (CollectionUtils.isEmpty(tabs)) {
            return;
        }
        try {
            for (int i = 0; i < tabs.size(); i++) {
                if (tabs.get(i) instanceof StickerItemBase) {
                    ((StickerItemBase) tabs.get(i)).setSelected(i == pos);
                }
            }
        } catch (Exception ignored) {
        }
    }

    private int parsePageId(String tabId) {
        Logger.log("Main.Sticker", "parsePageId: " + tabId);
        // Maps an id to a position assuming sdcard sits at 0: sdcard is 0, animate 2, hd 3,
        // anything else 1. Without the sdcard tab, one is subtracted and the result is floored at
        // 0. For example, animate gives 2 then 1, and sdcard gives 0, then -1, clamped to 0.
        int tab = 0;
        if (StringUtils.isEqual(tabId, "sdcard")) {
            tab = 0;
        } else if (StringUtils.isEqual(tabId, "animate")) {
            tab = 2;
        } else if (StringUtils.isEqual(tabId, "hd")) {
            tab = 3;
        } else {
            tab = 1;
        }
        // without the sdcard tab every position moves one step left
        if (!ConfigLoader.getInstance().isWaStickerEnabled() || AndroidVersion.getSdkVersion() < 10) {
            tab--;
        }
        Logger.log("Main.Sticker", "parsePageId: " + tab);
        return Math.max(tab, 0);
    }

    private String resolveTabId(String tab) {
        // Only the sdcard id is rewritten, and only under the same condition parsePageId uses to
        // shift positions. Every other id passes through unchanged.
        if (StringUtils.isEqual(tab, "sdcard")) {
            if (!ConfigLoader.getInstance().isWaStickerEnabled() || AndroidVersion.getSdkVersion() < 10) {
                tab = "new";
            }
        }
        return tab;
    }

    private void setupTabs() {

        // setupWithViewPager creates the tabs from the adapter titles, so tab i here is page i.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            if (!(pagerAdapter.getItem(i) instanceof BaseFragment)) {
                continue;
            }

            BaseFragment f = (BaseFragment) pagerAdapter.getItem(i);
            boolean showBadge = false;
            if (f instanceof StickerListFragment) {
                StickerListFragment sF = (StickerListFragment) f;
                // A badge shows for a daily-top list (type 3) that has not been opened, or for the
                // animate tab until its selection flag is stored.
                showBadge = sF.getListType() == 3 && !sF.isTabOpened();
                showBadge |= StringUtils.isEqual(sF.getTabId(), "animate")
                        && !KeyValueStore.getInstance().getBoolean("tab_sticker_animate_selected");
            }

            TabLayout.Tab tab = tabLayout.getTabAt(i);

            // The tab titled with the sdcard string becomes a custom view tagged WA. Later code
            // finds it by that tag, since its text is cleared.
            if (tab != null && StringUtils.isEqualObject(tab.getText(), getString(R.string.sdcard))) {
                tab.setText("");
                tab.setTag("WA");
                tab.setCustomView(R.layout.tab_sticker_wa);
            }

            if (showBadge && tab != null) {
                BadgeDrawable badge = tab.getOrCreateBadge();
                badge.setBackgroundColor(Color.parseColor("#FFFF6464"));
                badge.setVisible(true);
            }

        }
    }

    private void onBannerClick(TopBanner data, int position) {
        Analytics.logEvent("Banner_Click");
        // clickUrl goes to openUrl, which drops it silently if no activity can handle it.
        openUrl(data.clickUrl);
    }

    @OptIn(markerClass = ExperimentalBadgeUtils.class)
    private void updateWaBadge() {
        // Called from onResume and when the WA tab is selected. It returns early if the views are
        // not created yet.
        if (tabLayout == null) {
            return;
        }
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) {
                continue;
            }
            if (!StringUtils.isEqualObject(tab.getTag(), "WA")) {
                continue;
            }
            if (tab.getCustomView() == null) {
                continue;
            }
            // Only the first WA tab with a custom view is handled. If that view lacks red_point,
            // the loop ends with no badge.
            View badgeTarget = tab.getCustomView().findViewById(R.id.red_point);
            if (badgeTarget == null) {
                break;
            }
            // The stored flag defaults to true, so the badge appears only when the key explicitly
            // holds false.
            boolean show = KeyValueStore.getInstance().getBoolean("tab_sticker_wa_selected", true);

            FrameLayout container = tab.getCustomView().findViewById(R.id.container);

            if (redPointBadge == null) {
                redPointBadge = BadgeDrawable.create(requireContext());
                redPointBadge.setBackgroundColor(Color.parseColor("#FFFF6464"));
                redPointBadge.setVisible(true);
            }

            // Detaching first means each call leaves at most one attachment of the shared
            // drawable.
            BadgeUtils.detachBadgeDrawable(redPointBadge, badgeTarget);
            if (!show) {
                BadgeUtils.attachBadgeDrawable(redPointBadge, badgeTarget, container);
            }
            break;
        }
    }

    private void onNotifTipClick(View v) {
        NotificationUtils.openNotificationSettings(getContext());
        Analytics.logEvent("Noti_TipBar_Click");
    }

    private void onNotifTipClose(View v) {
        Analytics.logEvent("Noti_TipBar_Close_Click");
        KeyValueStore.getInstance().putBoolean("notif_tipbar_closed", Boolean.TRUE);
        // The closed flag persists, so updateNotifTipBar keeps the bar hidden from then on, even
        // while notifications stay disabled.
        notifTipBar.setVisibility(View.GONE);
    }

    private void onTagMoreClick(View v) {
        Analytics.logEvent("StickerList_Tag_More_Clicked");
        Intent intent = new Intent(getContext(), StickerTagListActivity.class);
        startActivity(intent);
    }

    private void openUrl(String url) {
        // Any URL that no installed app can open is ignored without feedback.
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to every child fragment the child manager holds, including pages
        // not currently shown.
        List<Fragment> children = getChildFragmentManager().getFragments();
        for (Fragment f : children) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The popup and tip bar are re-evaluated whenever this fragment is shown or hidden.
        updatePopupState();
        updateNotifTipBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume, the popup state and tab report run first, then the banners, the WA badge and
        // the tip bar.
        updatePopupState();
        reportCurrentTab();
        loadBanners();
        updateWaBadge();
        updateNotifTipBar();
    }

    @Override
    public void onDestroy() {
        // Disposing here stops player events from reaching a destroyed fragment.
        if (playerEventDisposable != null) {
            playerEventDisposable.dispose();
            playerEventDisposable = null;
        }
        super.onDestroy();
    }

    private void updatePopupState() {
        // Acts only on a popup that is showing. Once ToastHelper reports that the shown toast is
        // no longer due, the popup sets status 3, logs an auto-close event and hides itself.
        if (popupToast == null || !popupToast.isShowing()) {
            return;
        }
        int state = popupToast.getToastId();
        switch (state) {
            case 0:
                if (popupToast.isShowing() && !ToastHelper.shouldShowToast(0)) {
                    popupToast.setStatus(3);
                    Analytics.logEvent("StickerList_Pop_Join_AutoClose");
                    popupToast.hide(false);
                }
                break;
            case 1:
                if (popupToast.isShowing() && !ToastHelper.shouldShowToast(1)) {
                    popupToast.setStatus(3);
                    Analytics.logEvent("StickerList_Pop_Permission_AutoClose");
                    popupToast.hide(true);
                }
                break;
            default:
                break;
        }
    }

    private void updateNotifTipBar() {
        if (notifTipBar == null) {
            return;
        }
        // The bar is visible only when notifications are disabled for the app and the user has not
        // closed it.
        NotificationManager manager = (NotificationManager) requireActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        boolean enable = manager.areNotificationsEnabled();
        boolean closed = KeyValueStore.getInstance().getBoolean("notif_tipbar_closed");
        boolean show = !enable && !closed;
        notifTipBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void reportCurrentTab() {
        if (viewPager == null) {
            return;
        }
        // The current pager position indexes tabs directly, which relies on tabs and the pager
        // sharing one order.
        Analytics.logEvent("StickerList_" + tabs.get(viewPager.getCurrentItem()).getTabId() + "_Tab");
    }

    private void loadBanners() {
        List<TopBanner> banners = ConfigLoader.getInstance().getBanners();
        // Installed-app ads are removed in place before counting. Example: 3 banners with one ad
        // whose package is installed leaves 2, and if bannerCount is already 2 nothing is rebuilt.
        // An empty list on first load matches the initial 0 and returns too.
        removeInstalledAds(banners);
        if (bannerCount == banners.size()) {
            return;
        }
        bannerCount = banners.size();
        if (bannerCount != 0) {
            Analytics.logEvent("Banner_Show");
        }

        // Posted to the toolbar so its height is read after layout. That height becomes the banner
        // container's top margin.
        toolbar.post(() -> updateBannerVisibility(banners));

        TopBannerAdapter adapter = new TopBannerAdapter(banners, banner);

        banner.setAdapter(adapter);
        // The banner observes this fragment's lifecycle.
        banner.addBannerLifecycleObserver(this);
        banner.isAutoLoop(false);
        banner.setIndicator(new CircleIndicator(getContext()));
        banner.setOnBannerListener((data, position) -> onBannerClick(data, position));

        // Hooks the media player pause and start to the app bar's collapse state.
        setupAppBarListener();

        // Each rebuild subscribes again. onSubscribe disposes the previous subscription, so only
        // the newest one updates mediaPlayer.
        EventBus.getDefault().ofType(TopBannerAdapter.PlayerEvent.class).subscribe(new Observer<TopBannerAdapter.PlayerEvent>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                if (playerEventDisposable != null) {
                    playerEventDisposable.dispose();
                }
                playerEventDisposable = d;
            }

            @Override
            public void onNext(@NonNull TopBannerAdapter.PlayerEvent event) {
                mediaPlayer = event.player;
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void updateBannerVisibility(List<TopBanner> banners) {
        int height = toolbar.getHeight();
        // The cast needs the container's parent to be a FrameLayout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bannerContainer.getLayoutParams();
        lp.topMargin = height;
        bannerContainer.setVisibility(banners.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void removeInstalledAds(List<TopBanner> banners) {
        // Removing through the iterator lets the list shrink during the walk. Only AD banners with
        // a non-empty package name are checked.
        Iterator<TopBanner> it = banners.iterator();
        while (it.hasNext()) {
            TopBanner i = it.next();
            if (i.bannerType == TopBanner.BannerType.AD && !TextUtils.isEmpty(i.pkgName)) {
                if (PackInstallChecker.isInstalled(getContext(), i.pkgName)) {
                    it.remove();
                }
            }
        }
    }

    @Override
    public void selectTab(String path) {
        // Accepts either a tab id or "tabId,subTab", lowercased before matching. For
        // "animate,foo", the first tab with id animate is selected, and foo is forwarded if that
        // page implements PackPageListener. If splitting does not give exactly two parts, nothing
        // happens.
        if (StringUtils.isBlank(path)) {
            return;
        }
        try {
            path = path.toLowerCase();
            if (StringUtils.contains(path, ",")) {
                String[] t = path.split(",");
                if (t.length == 2) {
                    String subTab = t[1];
                    if (StringUtils.isBlank(subTab)) {
                        return;
                    }
                    int pos = 0;
                    PackPageListener listener = null;

                    Logger.log("Main.Sticker", "on select tab sub tab = " + subTab);
                    for (int i = 0; i < tabs.size(); i++) {
                        if (StringUtils.isEqual(tabs.get(i).getTabId().toLowerCase(), t[0])) {
                            // With no match, pos stays 0, so the first tab is selected and no
                            // sub-tab is forwarded.
                            pos = i;
                            if (tabs.get(i) instanceof PackPageListener) {
                                listener = (PackPageListener) tabs.get(i);
                            }
                            break;
                        }
                    }
                    selectTab(pos);
                    if (listener != null) {
                        listener.selectTab(subTab);
                    }
                }
            } else {
                int pos = 0;
                // Without a comma the last matching tab wins, which matters because the generic
                // tag tabs all share the id tag. No match selects position 0.
                for (int i = 0; i < tabs.size(); i++) {
                    if (StringUtils.isEqual(tabs.get(i).getTabId().toLowerCase(), path)) {
                        pos = i;
                    }
                }
                selectTab(pos);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 添加 AppBarLayout 的状态监听器
     */
    private void setupAppBarListener() {
        appBar.addOnOffsetChangedListener(new AppBarStateChangeListener() {

            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {

                // Pauses the banner player when the app bar collapses and restarts it when fully
                // expanded. Any other state changes nothing, and exceptions thrown by the player
                // are swallowed.
                if (state == State.COLLAPSED) {
                    if (mediaPlayer != null) {
                        try {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                } else if (state == State.EXPANDED) {
                    if (mediaPlayer != null) {
                        try {
                            if (!mediaPlayer.isPlaying()) {
                                mediaPlayer.start();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        });
    }
}
