/*
 * Hosts the app's tabbed home screen: each id in StickerAssets.CONTENT_IDS is a container that
 * gets a bottom-indicator tab and, except for the maker id, a fragment. The indicator, deep links
 * and keyboard intents all end in showTab, which shows one container, resumes its fragment and
 * caps the others at STARTED. onCreate must build the views in a set order, because setupTabs uses
 * the maker button and selects the first tab. onResume then settles the keyboard banner and a
 * possible diversion dialog before it handles pending keyboard links, deep links and quit-ad
 * preloading. releaseTabs removes what setupTabs attached and disposes the event-bus subscription.
 */
package com.bratelio.sticker.moudle.main;

import analytics.Analytics;
import anim.AnimHelper;
import db.AppContext;
import app.deeplink.BaseStickerActivity;
import sticker.base.StickerAssets;
import events.EventBus;
import events.EventMessage;
import events.EventObserver;
import app.config.ConfigLoader;
import deeplink.DeferredDeepLink;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import diversion.DiversionListener;
import diversion.DiversionManager;
import base.BaseFragment;
import app.helpers.NotificationUtils;
import app.helpers.ShowCounter;
import app.helpers.WhatsAppHelper;
import home.HomeController;
import app.calronia.QuitAdController;
import keyboard.setup.InputMethodSettingsHelper;
import keyboard.setup.KeyboardMainFragment;
import locale.LanguageUtils;
import logging.Logger;
import app.deeplink.ContentOpener;
import listeners.PackPageListener;
import app.analytics.EventParams;
import app.sticker3.StickerPrefs;
import kotlin.Unit;
import search2.StyleSearchContainerFragment;
import tasks.UiTask;
import app.sticker.DebugUtils;
import text.StringUtils;
import app.sticker.ToastUtils;
import app.sticker.ViewUtils;
import app.sticker.WindowUtils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.android.inputmethod.keyboard.KeyboardExtras;
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import app.sticker.ThreadUtils;
import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.moudle.main.style.PackListFragment;
import com.bratelio.sticker.utils.extensions.ActivityExtensionKt;
import com.bratelio.sticker.widgets.MainPagerIndicator;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class StyleActivity extends BaseStickerActivity {
    private static final String TAG = "MainActivity";
    /**
     * Posted with empty data when the header menu is tapped; this activity's own subscriber
     * ignores it and reacts only to CODE_OPEN_DEEPLINK.
     */
    private static final int CODE_MENU_REFRESH = 901;
    /**
     * Event-bus code whose string payload subscribeEvents treats as a deep link to open.
     */
    private static final int CODE_OPEN_DEEPLINK = 610000;

    private HomeController homeController;
    private CompositeDisposable disposables;
    private QuitAdController adManager;

    private FrameLayout hoverCardContainer;
    private RelativeLayout bottomBarContainer;
    private MainPagerIndicator pagerIndicator;
    /**
     * Fragment of the tab last shown by showTab; onBackPressed offers it the back press first.
     */
    private Fragment currentFragment;
    public int currentPosition = 0;

    private FrameLayout makerButton;
    private View makerBtnIndicator;
    /**
     * Container ids in tab order; an indicator position is used directly as an index into this
     * array.
     */
    private final int[] tabIds = StickerAssets.CONTENT_IDS;
    /**
     * Starts at -1 so the first showTab call never matches the already-selected branch and always
     * performs a full switch.
     */
    private int selectedIndex = -1;
    /**
     * Fragments added by setupTabs, kept in insertion order so releaseTabs can remove exactly
     * those it attached.
     */
    private final Set<BaseFragment> attachedFragments = new LinkedHashSet<>();

    public boolean ready = true;

    private View header, headerMenu;

    private View keyboardGuide;
    private ImageView keyboardGuideBg;

    /**
     * Only records analytics for the diversion dialog shown from onResume.
     */
    private final DiversionListener diversionListener = new DiversionListener() {
        @Override
        public void onDiversionShow() {
            Analytics.logEvent("diversion_dialog_Show");
        }

        @Override
        public boolean onDiversionClick(String portal) {
            Analytics.logEvent("diversion_dialog_Click");
            return false;
        }
    };


    /**
     * Called after initViews in onCreate, so the tab selected by setupTabs may run showTab while
     * hoverCardContainer is still null; the show and hide helpers check for that.
     */
    private void setupHoverAndGuide() {
        hoverCardContainer = findViewById(R.id.hover_card_container);
        bottomBarContainer = findViewById(R.id.bottom_bar_container);
        hoverCardContainer.setVisibility(View.VISIBLE);

        // The hide-on-scroll behavior is attached only when the card sits directly in a
        // CoordinatorLayout; otherwise the card stays fixed.
        if (hoverCardContainer.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams hoverlp = (CoordinatorLayout.LayoutParams)hoverCardContainer.getLayoutParams();
            hoverlp.setBehavior(new HideBottomViewOnScrollBehavior<View>());
            hoverCardContainer.setLayoutParams(hoverlp);
        }

        keyboardGuide = findViewById(R.id.keyboard_guide);
        keyboardGuideBg = findViewById(R.id.bg_keyboard_guide);
        // The banner is shown by onResume only while the keyboard is not enabled, and a tap sends
        // the user to the system input-method settings.
        keyboardGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("Keyboard_Enable_Banner_Click");
                InputMethodSettingsHelper.INSTANCE.openInputMethodSettings(StyleActivity.this);
            }
        });
    }

    private void setupHeader() {
        header = findViewById(R.id.header);

        headerMenu = findViewById(R.id.header_menu);
        headerMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodSettingsHelper.INSTANCE.openAppSettings(StyleActivity.this);

                EventBus.getDefault().post(new EventMessage(CODE_MENU_REFRESH, ""));
            }
        });
    }

    /**
     * Requires setupMakerButton to have run first, because the maker case makes makerButton and
     * its indicator visible.
     */
    private void setupTabs() {
        pagerIndicator = findViewById(R.id.main_pager_indicator);
        pagerIndicator.setIndicatorClickListener(indicatorClickListener);
        pagerIndicator.setEnableText(false);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < tabIds.length; i++) {
            int cid = tabIds[i];
            BaseFragment fragment = null;

            // Each recognised id adds an indicator tab; an id matching no case adds neither a tab
            // nor a fragment.
            switch (cid) {
                case R.id.style_content:
                    pagerIndicator.addTab(R.drawable.nav_style_home, R.string.main_home);
                    fragment = new PackListFragment();
                    fragment.setFragmentTag(String.valueOf(R.id.style_content));
                    break;
                case R.id.search_content:
                    pagerIndicator.addTab(R.drawable.nav_style_search, R.string.main_search);
                    fragment = new StyleSearchContainerFragment();
                    fragment.setFragmentTag(String.valueOf(R.id.search_content));
                    break;
                case R.id.maker_content:
                    // The maker entry gets an icon-only tab and no fragment, so showTab only
                    // toggles its container view.
                    pagerIndicator.addIconTab(R.drawable.icon_maker, 0, false);
                    makerButton.setVisibility(View.VISIBLE);
                    makerBtnIndicator.setVisibility(View.VISIBLE);
                    break;
                case R.id.group_content:
                    pagerIndicator.addTab(R.drawable.nav_style_settings, R.string.main_explore);
                    fragment = new KeyboardMainFragment();
                    fragment.setFragmentTag(String.valueOf(R.id.group_content));
                    break;
            }

            if (fragment != null) {
                attachedFragments.add(fragment);
                // Each fragment replaces the container with its own id and uses that id as its
                // tag; showTab later finds it again with findFragmentById.
                ft.replace(cid, fragment, fragment.getFragmentTag());
                // Capped at STARTED so that none of the tabs reaches onResume until showTab picks
                // it.
                ft.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
            }
        }
        // commitNow rather than commit, so the fragments exist before selectTab below looks them
        // up.
        ft.commitNow();
        setTabHint(R.id.style_content, false);

        selectTab(R.id.style_content);
    }

    private void setupMakerButton() {
        makerBtnIndicator = findViewById(R.id.make_btn_indicator);

        makerButton = findViewById(R.id.maker_btn);
        makerButton.setOnClickListener(this::onMakerClick);
    }

    private void initViews() {
        setupHeader();
        setupMakerButton();
        setupTabs();
    }

    /**
     * Returns Unit so it can be used as the Kotlin lambda that handleDeepLinkUri hands to
     * runWhenResumed.
     */
    private Unit handleDeepLink(Uri data) {
        try {
            if (data == null) {
                return Unit.INSTANCE;
            }

            List<String> paths = data.getPathSegments();
            // Only paths shaped like /m/<section> are handled; for example /m/style?tab=x selects
            // the style tab and passes "x" on to its fragment, and any other section is ignored
            // after the intent is cleared.
            if (paths.size() < 2 || !StringUtils.isEqual(paths.get(0), "m")) {
                return Unit.INSTANCE;
            }
            // The path checks are repeated here because links from the event bus reach this method
            // without passing handleIntentDeepLink.
            setIntent(null);

            String section = paths.get(1);
            String tab = data.getQueryParameter("tab");

            if (StringUtils.isEqual(section, "style")) {
                selectTabWithParam(R.id.style_content, tab);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return Unit.INSTANCE;
    }

    /**
     * Repeated taps are dropped. Only when the config's make flow is 0 does the tap request
     * notification permission, and the returned result is passed to unboxResult.
     */
    private void onMakerClick(View v) {
        if (ViewUtils.isRepeatClick(v)) {
            return;
        }

        Analytics.logEvent("Main_Maker");
        if (ConfigLoader.getInstance().getMakeFlow() == 0) {
            NotificationUtils.request(this).subscribe(StyleActivity::unboxResult);
        }
    }

    /**
     * Run through ThreadUtils.post from onCreate instead of inline.
     */
    private static void reportOpen() {

        Analytics.logEvent("Main_Open");

        WhatsAppHelper.reportExistingPacks();
    }

    private final MainPagerIndicator.IndicatorClickListener indicatorClickListener = new MainPagerIndicator.IndicatorClickListener() {
        @Override
        public void onIndicatorSelected(View itemView, int position) {
        }

        // Clicks select a tab through the same path as deep links; onIndicatorSelected does
        // nothing.
        @Override
        public void onIndicatorClick(View itemView, int position) {
            Logger.debug(TAG, "onIndicatorClick position = " + position);
            StyleActivity.this.currentPosition = position;
            selectTab(tabIds[position]);
        }
    };

    /**
     * A new CompositeDisposable is created on every call, and the observer's onSubscribe puts its
     * Disposable into it so that disposeSubscriptions can end the bus subscription.
     */
    private void subscribeEvents() {
        disposables = new CompositeDisposable();
        EventBus.getDefault()
                .ofType(EventMessage.class)
                .subscribe(new EventObserver<EventMessage>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull EventMessage message) {
                        if (message.getCode() == CODE_OPEN_DEEPLINK) {
                            openDeepLink(message.getData());
                        }
                    }
                });
    }

    /**
     * Safe to call twice: the null check makes a repeated call do nothing, and nulling the field
     * lets subscribeEvents create a fresh container later.
     */
    private void disposeSubscriptions() {
        if (disposables == null) {
            return;
        }
        if (!disposables.isDisposed()) {
            disposables.clear();
            disposables.dispose();
        }
        disposables = null;
    }

    /**
     * Reads the Uri stored under the "deep_link" extra, by the launcher or by onResume's
     * deferred-link step. Non-/m/ links leave the intent untouched.
     */
    private void handleIntentDeepLink(Intent intent) {
        try {
            if (intent == null) {
                return;
            }
            Uri data = intent.getParcelableExtra("deep_link");
            if (data == null) {
                return;
            }

            List<String> paths = data.getPathSegments();
            if (paths.size() < 2 || !StringUtils.isEqual(paths.get(0), "m")) {
                return;
            }
            // Cleared before the deferred handling starts, so a later onResume on the same
            // activity does not route the link again.
            setIntent(null);
            handleDeepLinkUri(data);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Runs in onResume before handleIntentDeepLink; when it clears the intent, the getIntent calls
     * that follow return null and the deep-link and deferred-link steps are skipped for that pass.
     */
    private void handleKeyboardLink() {
        try {
            Intent intent = getIntent();
            if (intent == null) {
                Logger.debug("MainActivity", "execKeyboardLink intent null");
                return;
            }

            int tab = intent.getIntExtra(KeyboardExtras.EXTRA_TAB, -1);
            // Tab value 2 selects the keyboard container; any other value, including the -1
            // default, leaves the selection as it is.
            if (2 == tab) {
                selectTab(R.id.group_content);
                intent.removeExtra(KeyboardExtras.EXTRA_TAB);
            }

            String packId = intent.getStringExtra(KeyboardExtras.EXTRA_PACK_ID);
            // The intent is cleared only when a pack id is present; the tab extra is removed once
            // it has been applied, so later resumes do not select the keyboard tab again.
            if (StringUtils.isEmpty(packId)) {
                Logger.debug("MainActivity", "execKeyboardLink packId null");
                return;
            }
            // 1. clear the link
            setIntent(null);

            //2. open detail page
            Logger.debug("MainActivity", "execKeyboardLink openPack id = " + packId);
            // The pack is opened with "Keyboard" as its source label.
            ContentOpener.openPackById(this, packId, "Keyboard");
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public void hideHoverCard() {
        if(hoverCardContainer != null){
            hoverCardContainer.setVisibility(View.INVISIBLE);
            Logger.debug(TAG,"hideHover");
        }
    }

    /**
     * Uses the same null checks as hideHoverCard, because setupHoverAndGuide assigns both
     * containers only late in onCreate.
     */
    public void hideHoverAndBottomBar() {
        if(hoverCardContainer != null){
            hoverCardContainer.setVisibility(View.INVISIBLE);

        }

        if(bottomBarContainer != null){
            bottomBarContainer.setVisibility(View.GONE);
        }
    }

    public void showHoverCard() {
        if(hoverCardContainer != null){
            hoverCardContainer.setVisibility(View.VISIBLE);
            Logger.debug(TAG,"showHover");
        }

    }

    public void showHoverAndBottomBar() {
        hoverCardContainer.setVisibility(View.VISIBLE);
        bottomBarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Releases homeController and adManager, which onDestroy sets to null only after
     * super.onDestroy returns. The fragments are removed with commitNow so the set can be cleared
     * right after.
     */
    @Override
    protected void releaseTabs() {
        super.releaseTabs();

        homeController.release();
        adManager.release();
        disposeSubscriptions();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (BaseFragment fragment : attachedFragments) {
            ft.remove(fragment);
        }
        ft.commitNow();
        attachedFragments.clear();
    }

    /**
     * Every fragment in the support manager, hidden tabs included, receives the result, not just
     * the visible one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // dispatch result to child fragments
        FragmentManager fm = getSupportFragmentManager();
        for (Fragment fragment : fm.getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Counts presses inside the current two-second exit window; it is never more than 1, since a
     * press at 1 finishes the activity.
     */
    private int backPressCount = 0;

    private void resetBackPressCount() {
        backPressCount = 0;
    }

    /**
     * The press goes first to the visible fragment, then to the exit window, then to the quit ad,
     * and only then arms the window. With no ad, the first press shows the toast and sets the
     * count to 1, and a second press within 2000 ms finishes. When showQuitAd returns true the
     * count stays 0, so the next press tries the ad again.
     */
    @Override
    public void onBackPressed() {
        if (isFinishing()) {
            return;
        }

        if (currentFragment instanceof BaseFragment && ((BaseFragment) currentFragment).onBackPressed()) {
            // delegate to fragment
            return;
        }

        if (backPressCount > 0) {
            Analytics.logEvent("Main_Exited");
            finish();
            return;
        }

        if (adManager.showQuitAd()) {
            return;
        }

        backPressCount++;
        ToastUtils.showShort(AppContext.getContext(), "Press once again to exit");
        ThreadUtils.postDelayed(this::resetBackPressCount, 2000);
    }

    /**
     * setContentView must come before initViews, whose findViewById calls depend on the layout,
     * and both controllers must exist before releaseTabs or onResume use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_style);
        StickerPrefs.markLaunch();
        setTitleBarVisible(false);

        homeController = new HomeController(this);
        adManager = new QuitAdController(this);

        initViews();
        subscribeEvents();
        homeController.init();

        ThreadUtils.post(StyleActivity::reportOpen);

        setupHoverAndGuide();
        ShowCounter.resetCounts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        homeController = null;
        adManager = null;
    }

    /**
     * Replaces the stored intent so the next onResume reads the new extras for keyboard links,
     * deep links and the ad flag.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();


        // The banner's visibility is re-evaluated on every resume, so it disappears once the user
        // has enabled the keyboard in settings.
        if (InputMethodSettingsHelper.INSTANCE.isKeyboardEnabled(this)) {
            keyboardGuide.setVisibility(View.GONE);
        } else {
            keyboardGuide.setVisibility(View.VISIBLE);
            if (LanguageUtils.isPortuguese()) {
                keyboardGuideBg.setImageResource(R.drawable.bg_keyboard_guide_pt);
            } else {
                keyboardGuideBg.setImageResource(R.drawable.bg_keyboard_guide_en);
            }
            Analytics.logEvent("Keyboard_Enable_Banner_Show");
        }

        // When the diversion dialog is shown, this resume skips the refresh, link handling and
        // quit-ad preload; they run on a later resume.
        if (DiversionManager.INSTANCE.getSlot(R.drawable.bg_hd_normal).showDialog(this, diversionListener)) {
            //skip other dialog
            return;
        }

        DebugUtils.noop();

        homeController.refresh();
        handleKeyboardLink();
        handleIntentDeepLink(getIntent());

        Intent intent = getIntent();
        // A deferred link is consumed only when the intent has no explicit "deep_link" extra, so a
        // direct link wins. handleIntentDeepLink has already run in this pass, so the stored link
        // reaches homeController.handleIntent now and is routed by handleIntentDeepLink only on a
        // later resume with the same intent.
        if (intent != null && !intent.hasExtra("deep_link")) {
            String dl = DeferredDeepLink.consumeDeepLink();
            if (!TextUtils.isEmpty(dl)) {
                try {
                    intent.putExtra("deep_link", Uri.parse(dl));

                    Analytics.logEventWithParams("Main_Open_With_Ads", new EventParams().addPortal(dl));
                    Analytics.logEventWithParams("Main_Open_Ads_Source", new EventParams().addPortal("AdsGG"));
                } catch (Exception e) {
                }
            }
        }
        homeController.handleIntent(intent);

        // An intent with enable_ad=false skips preloading once and resets the flag, so the next
        // resume preloads. A null intent or a missing extra goes straight to the preload.
        if (intent != null && !intent.getBooleanExtra("enable_ad", true)) {
            intent.putExtra("enable_ad", true);
        } else {
            Logger.debug(TAG, "onResume. start load Ad.");
            adManager.preloadQuitAd();
        }

    }

    /**
     * Gives the suffix of the "Main_" analytics events; any unknown id is reported as "Style".
     */
    public static String getTabName(int tabId) {
        switch (tabId) {
            case R.id.search_content:
                return "Search";
            case R.id.maker_content:
                return "Maker";
            case R.id.group_content:
                return "Keyboard";
            case R.id.style_content:
            default:
                return "Style";
        }
    }

    /**
     * Takes the Boolean emitted by the notification request only to satisfy RxJava's Consumer
     * signature, which allows a checked exception.
     */
    private static void unboxResult(Boolean ignore) throws Exception {
        ignore.booleanValue();
    }

    /**
     * Assumes the indicator's children follow tabIds order, so child i belongs to tabIds[i].
     */
    private void setTabHint(int id, boolean show) {
        ThreadUtils.runTask(new UiTask() {
            @Override
            public void run() {
                // falls back to the last tab when the id is not found
                int index = 0;
                // If the id is absent, the loop ends with index set to the last position: with
                // four ids that is 3.
                for (int i = 0; i < tabIds.length; i++) {
                    index = i;
                    if (id == tabIds[i]) {
                        break;
                    }
                }

                View child = pagerIndicator.getChildAt(index);
                final View hint = child.findViewById(R.id.hint);
                hint.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }, 0, 0);
    }

    /**
     * Empty strings are dropped. A parsed Uri is posted to the indicator's message queue and then
     * passed to handleDeepLinkUri; parse errors are swallowed.
     */
    private void openDeepLink(String deepLink) {
        ThreadUtils.runTask(new UiTask() {
            @Override
            public void run() {
                if (StringUtils.isEmpty(deepLink)) {
                    return;
                }
                try {
                    Uri uri = Uri.parse(deepLink);
                    pagerIndicator.post(() -> handleUri(uri));
                } catch (Throwable ignore) {
                }
            }

            private void handleUri(Uri uri) {
                handleDeepLinkUri(uri);
            }
        }, 0, 0);
    }

    /**
     * Wraps handleDeepLink in ActivityExtensionKt.runWhenResumed, which is reached both from the
     * event bus and from the intent path.
     */
    private void handleDeepLinkUri(Uri uri) {
        ActivityExtensionKt.runWhenResumed(this, () -> handleDeepLink(uri));
    }

    public void selectTab(int id) {
        selectTabWithParam(id, null);
    }

    public void selectTabWithParam(int id, String tab) {
        showTab(id, tab, null);
    }

    /**
     * The tab argument is forwarded to a PackPageListener fragment, and portal only labels the
     * search analytics event. All work runs inside a UiTask, and any exception is logged instead
     * of thrown.
     */
    public void showTab(int id, String tab, String portal) {
        ThreadUtils.runTask(new UiTask() {
            @Override
            public void run() {
                try {
                    // falls back to the last tab when the id is not found
                    int index = 0;
                    for (int i = 0; i < tabIds.length; i++) {
                        index = i;
                        if (id == tabIds[i]) {
                            break;
                        }
                    }

                    // The hover card is hidden on the keyboard tab and shown on every other tab.
                    if(id == R.id.group_content){
                        hideHoverCard();
                    }else{
                        showHoverCard();
                    }

                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    // Re-selecting the current tab only passes the tab argument on and, for the
                    // style tab, posts code 100 "refresh". The transaction opened above is left
                    // empty and uncommitted.
                    if (index == selectedIndex) {
                        Fragment fragment = fm.findFragmentById(id);
                        if (fragment instanceof PackPageListener) {
                            ((PackPageListener) fragment).selectTab(tab);
                        }
                        if(id == R.id.style_content){
                            EventBus.getDefault().post(new EventMessage(100,"refresh"));
                        }
                        return;
                    }


                    // The search fragment gets triggerFakeSearchClick before the switch is
                    // recorded.
                    if(id == R.id.search_content){
                        Fragment fragment = fm.findFragmentById(id);
                        if(fragment instanceof StyleSearchContainerFragment){
                            ((StyleSearchContainerFragment)fragment).triggerFakeSearchClick();
                        }
                    }


                    WindowUtils.setLightStatusBar(getWindow(), true);
                    selectedIndex = index;

                    if (id == R.id.search_content) {
                        if (!TextUtils.isEmpty(portal)) {
                            Analytics.logEventWithParams("Main_" + getTabName(id), new EventParams().addPortal(portal));
                        } else {
                            // Search opens without a portal are attributed to "Main".
                            Analytics.logEventWithParams("Main_" + getTabName(id), new EventParams().addPortal("Main"));
                        }
                    } else {
                        Analytics.logEvent("Main_" + getTabName(id));
                    }

                    pagerIndicator.setCurrentItem(index);
                    // The chosen container is animated in and the others become INVISIBLE rather
                    // than GONE. Its fragment is shown and allowed to RESUME, and every other
                    // fragment is hidden and capped at STARTED, so only one tab is resumed at a
                    // time.
                    for (int cid : tabIds) {
                        boolean show = (id == cid);
                        View view = findViewById(cid);
                        if (show) {
                            AnimHelper.animateIn(view, null);
                        } else {
                            view.setVisibility(View.INVISIBLE);
                        }

                        Fragment fragment = fm.findFragmentById(cid);
                        if (fragment != null) {
                            if (show) {
                                currentFragment = fragment;

                                ft.show(fragment);
                                ft.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
                                if (fragment instanceof PackPageListener) {
                                    ((PackPageListener) fragment).selectTab(tab);
                                }
                            } else {
                                ft.hide(fragment);
                                ft.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
                            }
                        }
                    }
                    // The header is visible on every tab except search.
                    header.setVisibility(id != R.id.search_content ? View.VISIBLE : View.GONE);

                    // Leaving for any tab other than the keyboard tab resets the keyboard
                    // fragment's stopped flag to false.
                    if (id != R.id.group_content) {
                        Fragment fragment = fm.findFragmentById(R.id.group_content);
                        if (fragment instanceof KeyboardMainFragment) {
                            ((KeyboardMainFragment) fragment).getStoppedFlag().set(false);
                        }
                    }
                    // Unlike setupTabs, which uses commitNow, this commit is asynchronous, so the
                    // fragment visibility changes apply after run returns.
                    ft.commit();
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
            }
        }, 0, 0);
    }
}
