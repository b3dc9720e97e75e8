/*
 * Runs the app end to end on Robolectric through Host to check when ads and the consent form
 * appear and what the user reaches after them. Each test gets a fresh AdManager singleton and has
 * the app's own keyboard enabled and set as default. It then cold-starts the host and steers it by
 * settling, reading screen texts with report and performing named actions, and it closes test ad
 * screens on the way. Ad fill, early close and remote-config values come from system properties
 * that a test sets before starting and close() clears. Helpers build placement JSON, post stickers
 * to the backend over HTTP and check where list ad slots fall against the feed config.
 */
package com.bratelio.sticker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bratelio.sticker.feed.FeedHeaderFooterItems;
import com.bratelio.sticker.moudle.main.StyleActivity;
import com.bratelio.sticker.moudle.stickers.detail.ZalteLinActivity;
import com.bratelio.sticker.moudle.stickers.detail.vm.NoWaterAdViewModel;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wastickerkit.keyboard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ad.AdLoadError;
import adcallback.StickerLoadCallback;
import admanager.AdManager;
import app.ad.AdInfo;
import app.ad.AdWrapper;
import app.sticker.list.AdStickerItem;
import feed.ads.FeedAdHelper;
import host.Host;
import placement.AdPlacementUtils;

import static host.Host.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ads and consent as a user meets them, on the ad and consent stand-ins. The user has
 * enabled the sticker keyboard, so the splash runs its ad path rather than the keyboard intro.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsTest {
    /**
     * Ad unit written after each placement's id and a colon in the JSON that placements() builds.
     */
    private static final String UNIT = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    /**
     * JUnit makes a new instance for each test, so this holds the default from before the test,
     * which close() puts back after the EEA test changes it.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Set by start(); it stays null if a test fails before starting, which close() checks.
     */
    private Host host;

    /** The ad manager is a singleton: caches, callbacks, loads and context of other tests go. */
    private static void freshAdManager() throws Exception {
        // Nulls both static fields by reflection, with setAccessible letting the write through
        // whatever their access; a missing field name throws and fails the test.
        for (String name : new String[]{"instance", "appContext"}) {
            Field f = AdManager.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /**
     * Runs before each test, ahead of any Seen, because Seen's constructor calls
     * AdManager.getInstance().
     */
    @Before
    public void freshAdsAndKeyboard() throws Exception {
        freshAdManager();
        Context app = RuntimeEnvironment.getApplication();
        // The app's LatinIME becomes the only enabled input method and the default, the state the
        // class comment ties to the splash's ad path.
        InputMethodInfo ime = new InputMethodInfo(app.getPackageName(), "com.android.inputmethod.latin.LatinIME", "Keyboard", null);
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(ime));
        // getId() gives the flattened component name, the form DEFAULT_INPUT_METHOD holds.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ime.getId());
    }

    @After
    public void close() throws Exception {
        if (host != null) host.close();
        // Reset again so the last test's manager does not reach the next test or class.
        freshAdManager();
        // Clears every property a test may set, so a missing value gives each test its default
        // behaviour.
        System.clearProperty("stubs.ads.nofill");
        System.clearProperty("stubs.ads.closeearly");
        System.clearProperty("stubs.remoteconfig.ad_pos_conf");
        System.clearProperty("stubs.remoteconfig.share_action_sheet_enable");
        Locale.setDefault(locale);
    }

    /** Placements as the config names them: code to one ad id. */
    private static void placements(String... codeAndId) {
        // For example, placements("qdlg", "A:N") yields {"qdlg":[{"id":"A:N:" +
        // UNIT,"preload":true,"timeout":20000}]}.
        StringBuilder json = new StringBuilder("{");
        // Arguments come in pairs; an odd count throws at codeAndId[i + 1].
        for (int i = 0; i < codeAndId.length; i += 2) {
            if (i > 0) json.append(',');
            json.append('"').append(codeAndId[i]).append("\":[{\"id\":\"").append(codeAndId[i + 1]).append(':').append(UNIT)
                    .append("\",\"preload\":true,\"timeout\":20000}]");
        }
        // The whole object replaces any earlier value, so one call must name every placement a
        // test needs.
        System.setProperty("stubs.remoteconfig.ad_pos_conf", json.append('}').toString());
    }

    /** What the ad manager tells the placement's callbacks. */
    private static class Seen extends StickerLoadCallback {
        /**
         * Events in the order the callbacks fire.
         */
        final List<String> events = new ArrayList<>();

        /**
         * Registers at construction, so a Seen must exist before start() to catch the splash's
         * load or show.
         */
        Seen(String pid) {
            AdManager.getInstance().addListener(AdPlacementUtils.getAdInfo(pid), this);
        }

        @Override
        public void onAdLoadFailed(AdInfo info, boolean isPreload, AdLoadError error) {
            events.add("failed");
        }

        @Override
        public void onAdShown(AdWrapper wrapper) {
            events.add("shown");
        }
    }

    /** A new user's cold start (as Host.home, the keyboard being enabled). */
    private void start(String uri) throws Exception {
        // The uri is empty for a plain launch, or a link the app opens at start.
        host = Host.coldStart(uri);
    }

    /** Runs the app until the Style home shows, closing the test ad screens that show on the way. */
    private void toHome() throws Exception {
        // At most 60 rounds of 200 ms each, about 12 s of settled time, closing any test ad each
        // round.
        for (int i = 0; i < 60 && !(host.current() instanceof StyleActivity); i++) {
            host.settle(200);
            closeTestAd();
        }
        // On failure the message names the screen that is showing.
        assertTrue(String.valueOf(host.current()), host.current() instanceof StyleActivity);
    }

    /** Closes the test ad screen that shows, as the user would; false when none shows. */
    private boolean closeTestAd() throws Exception {
        // Returns false without settling, so toHome's loop can call it every round.
        if (!(host.current() instanceof AdActivity)) return false;
        // The shown text proves this is the test ad and not some other AdActivity.
        assertTrue(host.report("test ad").contains("Test ad"));
        host.perform("tap:Close");
        host.settle(200);
        return true;
    }

    private void home() throws Exception {
        start("");
        toHome();
    }

    @Test
    public void splashShowsTheOpenAdThenGoesHomeWhenItCloses() throws Exception {
        Seen openAd = new Seen(AdPlacementUtils.getOpenAdPortal());
        start("");
        // Waits up to 50 rounds of 200 ms for the ad screen.
        for (int i = 0; i < 50 && !(host.current() instanceof AdActivity); i++) host.settle(200);
        // The splash waits while its open ad shows.
        host.settle(3000);
        // Still the ad after three more seconds shows the splash did not move on while it showed,
        // and the open ad was shown exactly once.
        assertTrue(String.valueOf(host.current()), host.current() instanceof AdActivity);
        assertEquals(Collections.singletonList("shown"), openAd.events);
        // Back closes the ad, as on a phone.
        host.perform("back");
        // toHome succeeding shows that closing the ad let the splash go on to the home.
        toHome();
    }

    /** Leaving the app while the splash's open ad shows finishes the ad; on return the home shows. */
    @Test
    public void leavingTheAppWhileTheOpenAdShowsFinishesIt() throws Exception {
        start("");
        for (int i = 0; i < 50 && !(host.current() instanceof AdActivity); i++) host.settle(200);
        // Kept so the test can check after the return that this ad screen was finished.
        Activity ad = host.current();
        assertTrue(String.valueOf(ad), ad instanceof AdActivity);
        host.perform("home");
        host.perform("return");
        host.settle(1000);
        // The ad left open when the user went away must be finishing, not left behind the home.
        assertTrue(ad.isFinishing());
        assertTrue(String.valueOf(host.current()), host.current() instanceof StyleActivity);
    }

    /**
     * Leaving the app (home key) and coming back shows the open ad, then the screen the user left.
     * The splash showed the cached open ad, so the first return only loads the next one.
     */
    @Test
    public void returningToTheAppShowsTheOpenAd() throws Exception {
        home();
        Activity main = host.current();
        // Two leave-and-return cycles, each settled for a second.
        for (String step : new String[]{"home", "return", "home", "return"}) {
            host.perform(step);
            host.settle(1000);
        }
        for (int i = 0; i < 50 && !(host.current() instanceof AdActivity); i++) host.settle(200);
        assertTrue(String.valueOf(host.current()), host.current() instanceof AdActivity);
        assertTrue(closeTestAd());
        toHome();
        // The same StyleActivity instance shows that the user is back on the screen they left, not
        // a new one.
        assertSame(main, host.current());
    }

    @Test
    public void splashWithoutFillGoesHomeByItsTimeout() throws Exception {
        // Set before start so the splash's open ad load gets no fill.
        System.setProperty("stubs.ads.nofill", "true");
        Seen openAd = new Seen(AdPlacementUtils.getOpenAdPortal());
        // home() still reaching StyleActivity shows the splash left by its timeout without an ad.
        home();
        assertTrue(openAd.events.toString(), openAd.events.contains("failed"));
        assertFalse(openAd.events.contains("shown"));
    }

    @Test
    public void backOnHomeOpensTheQuitDialogWithItsAdAndConfirmQuits() throws Exception {
        // Configures the quit dialog's placement before launch.
        placements("qdlg", "A:N");
        home();
        Activity main = host.current();
        host.perform("back");
        host.settle(500);
        // Texts on screen once back has settled; the dialog must show both its ad and its Quit
        // button.
        List<String> texts = host.report("quit dialog");
        assertTrue(texts.toString(), texts.contains("Placeholder ad"));
        assertTrue(texts.toString(), texts.contains("Quit"));
        host.perform("tap:Quit");
        host.settle(500);
        // Confirming Quit finishes the home activity.
        assertTrue(main.isFinishing());
    }

    /** Positions of the ad items in the list shown with this id, and the list itself. */
    private List<Integer> adSlots(int listId, String portal, int span, boolean banner) throws Exception {
        // Reports twice around a three-second settle so the list has loaded its items and ads
        // before it is read.
        host.report(portal);
        host.settle(3000);
        host.report(portal);
        RecyclerView list = shown(host.current(), listId);
        assertNotNull(portal, list);
        // Ad slots are found by type in the adapter's item list, and their positions are checked
        // against the portal's feed config.
        List<?> items = ((FeedHeaderFooterItems<?, ?>) list.getAdapter()).getItems();
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof AdStickerItem) slots.add(i);
        }
        FeedAdHelper.FeedAdConfig conf = FeedAdHelper.loadConfig(portal);
        // The list must be longer than the first slot's offset, or slots.get(0) would fail with no
        // slot to check.
        assertTrue(portal + " " + items.size() + " items", items.size() > conf.start * span);
        // With start 2, span 3 and interval 4, the first ad sits at 6 and the next at 6 + 12 + 1 =
        // 19: a slot, then interval rows of span items each.
        assertEquals(portal, conf.start * span, (int) slots.get(0));
        for (int i = 1; i < slots.size(); i++) {
            assertEquals(portal, conf.interval * span, slots.get(i) - slots.get(i - 1) - 1);
        }
        if (!banner) return slots;
        // Scrolled to, the first slot shows the banner loaded for it.
        int position = 0;
        // The adapter position is found by matching the slot's view type, not its index in the
        // item list.
        int adType = ((AdStickerItem) items.get(slots.get(0))).getViewType();
        while (list.getAdapter().getItemViewType(position) != adType) position++;
        // The pack list and the sticker grid use different layout managers, and each is scrolled
        // so the slot is at the top.
        if (list.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        }
        // Three rounds of report and a one-second settle give the banner time to load into the
        // slot.
        for (int i = 0; i < 3; i++) {
            host.report(portal + " slot");
            host.settle(1000);
        }
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(portal + " slot not laid out", holder);
        // The slot's view tree must hold an AdView somewhere below it.
        assertTrue(portal + " slot without its ad", contains(holder.itemView, AdView.class));
        return slots;
    }

    /** Publishes a sticker on the backend stand-in, as another user's upload would. */
    private static void addSticker(String id) throws Exception {
        // The backend base URL comes from the http_apis remote-config property as its host field.
        JsonObject conf = JsonParser.parseString(System.getProperty("stubs.remoteconfig.http_apis")).getAsJsonObject();
        HttpURLConnection c = (HttpURLConnection) new URL(conf.get("host").getAsString() + "/v1/r/s/stickers").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Bearer test");
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(("{\"id\":\"" + id + "\",\"authorId\":\"u_alice\",\"authorName\":\"Alice\",\"allowSearch\":1,\"anim\":0,\"isHD\":1,"
                    + "\"original\":\"/files/cats_1.webp\",\"thumbnail\":\"/files/cats_1.webp\"}").getBytes(StandardCharsets.UTF_8));
        }
        // Anything but 200 fails the test before the app is started.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void packAndStickerListsShowAdSlotsWhereTheConfigPutsThem() throws Exception {
        // Enough stickers for the sticker list's first ad slot.
        for (int i = 0; i < 6; i++) addSticker("sticker_feed_" + i);
        home();
        adSlots(R.id.sticker_pack_list, "pack_online", 1, true);
        host.perform("tap:Stickers");
        host.settle(3000);
        host.report("Stickers");
        host.settle(500);
        RecyclerView stickers = shown(host.current(), R.id.sticker_list);
        assertNotNull(stickers);
        // The grid's span count lets the slot positions be checked row by row.
        adSlots(R.id.sticker_list, "sticker_online", ((StaggeredGridLayoutManager) stickers.getLayoutManager()).getSpanCount(), true);
    }

    /** The sticker page once its title bar has its share and menu actions (the sticker is loaded). */
    private ZalteLinActivity stickerPage() {
        // Returns null until the title bar's second child holds at least two actions, which the
        // sticker page's doc comment takes as the sticker being loaded.
        if (!(host.current() instanceof ZalteLinActivity)) return null;
        ViewGroup bar = host.current().findViewById(R.id.title_bar);
        return bar != null && ((ViewGroup) bar.getChildAt(1)).getChildCount() >= 2 ? (ZalteLinActivity) host.current() : null;
    }

    /** Download without watermark from the page's share sheet, watching the rewarded ad to its close. */
    private void downloadWithoutWatermark(ZalteLinActivity page) throws Exception {
        ViewGroup bar = page.findViewById(R.id.title_bar);
        ((ViewGroup) bar.getChildAt(1)).getChildAt(1).performClick();
        host.settle(1500);
        host.perform("tap:" + page.getString(R.string.share_action_download));
        // Waits up to ten seconds of settled time for the rewarded ad screen.
        for (int i = 0; i < 50 && !(host.current() instanceof AdActivity); i++) host.settle(200);
        assertTrue("the rewarded ad shows", closeTestAd());
        host.settle(1000);
    }

    @Test
    public void rewardedGateOnTheStickerPageStaysLockedWhenClosedEarlyAndUnlocksOnReward() throws Exception {
        // The page's rewarded placement and its share sheet are enabled before launch.
        placements("pdr1", "A:R");
        System.setProperty("stubs.remoteconfig.share_action_sheet_enable", "true");
        // Launch opens a link to one sticker, so the app goes to its sticker page.
        start("http://shortlink.example/s/sticker_food_3");
        for (int i = 0; i < 60 && stickerPage() == null; i++) {
            host.settle(200);
            closeTestAd();
        }
        ZalteLinActivity page = stickerPage();
        assertNotNull(String.valueOf(host.current()), page);
        // Asking with the page as owner returns the same view model the page uses, so its gate
        // state can be read.
        NoWaterAdViewModel gate = new ViewModelProvider(page).get(NoWaterAdViewModel.class);

        // The ad now closes before its reward, so the gate must stay locked and still offer its
        // dialog.
        System.setProperty("stubs.ads.closeearly", "true");
        downloadWithoutWatermark(page);
        assertFalse(gate.isUnlocked());
        assertTrue(gate.canShowDialog());

        // Cleared so the second viewing runs to its reward.
        System.clearProperty("stubs.ads.closeearly");
        // The page takes a second tap on its download only after 1 s of real time (System.currentTimeMillis).
        Thread.sleep(1000);
        downloadWithoutWatermark(page);
        assertTrue(gate.isUnlocked());
    }

    @Test
    public void inTheEeaTheConsentFormShowsOnceAndItsAnswerIsKept() throws Exception {
        // A German default locale makes the app take its EEA consent path at launch.
        Locale.setDefault(Locale.GERMANY);
        start("");
        // Waits for the form's "Do not consent" button to show.
        for (int i = 0; i < 50 && !host.report("consent").contains("Do not consent"); i++) host.settle(200);
        host.perform("tap:Do not consent");
        toHome();
        // The answer is read from the standard IABTCF purpose-consent key in default preferences.
        String answer = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("IABTCF_PurposeConsents", "");
        assertEquals("00000000000", answer);
        // Closed so the second launch is a fresh cold start on the same preferences.
        host.close();

        // The next launch goes home without asking again.
        home();
        // Neither the form's button nor a change to the stored answer shows on the second launch.
        assertFalse(host.report("home").contains("Do not consent"));
        assertEquals(answer, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("IABTCF_PurposeConsents", ""));
    }

    /**
     * Depth-first search of the view tree for any view of the given type.
     */
    private static boolean contains(View v, Class<?> type) {
        if (type.isInstance(v)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (contains(((ViewGroup) v).getChildAt(i), type)) return true;
            }
        }
        return false;
    }

}
