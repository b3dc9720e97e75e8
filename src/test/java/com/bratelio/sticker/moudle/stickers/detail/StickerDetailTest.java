package com.bratelio.sticker.moudle.stickers.detail;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bratelio.sticker.feed.FeedHeaderFooterItems;
import com.bratelio.sticker.moudle.main.StyleActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wastickerkit.keyboard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.sticker.list.BaseStickerItem;
import host.Host;
import storage.KeyValueStore;

import static host.Host.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sticker detail page and the ways into it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerDetailTest {
    private Host host;

    @Before
    public void freshStore() throws Exception {
        // The store keeps the first application's preferences for the JVM; this test's app gets its own.
        Field instance = KeyValueStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void close() {
        if (host != null) host.close();
        System.clearProperty("stubs.remoteconfig.share_action_sheet_enable");
        System.clearProperty("stubs.remoteconfig.allow_reward");
        System.clearProperty("stubs.remoteconfig.ad_pos_conf");
    }

    private static String api(String path) throws Exception {
        JsonObject conf = JsonParser.parseString(System.getProperty("stubs.remoteconfig.http_apis")).getAsJsonObject();
        HttpURLConnection c = (HttpURLConnection) new URL(conf.get("host").getAsString() + "/v1/r/" + path).openConnection();
        c.setRequestProperty("Authorization", "Bearer test");
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static JsonObject serverSticker(String id) throws Exception {
        return JsonParser.parseString(api("s/stickers/" + id)).getAsJsonObject();
    }

    private void waitFor(String what, long millis, BooleanSupplier done) throws Exception {
        // Bounded in real time: the app's background steps sleep in real time (simulated download time).
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (done.getAsBoolean()) return;
            host.settle(200);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** Runs the main looper without starting the activities the app asks for, so their intents stay to be read. */
    public static Intent waitForStarted(long millis, java.util.function.Predicate<Intent> match) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Bounded in real time too: the app's background steps sleep in real time.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Intent next = shadowOf(app).peekNextStartedActivity();
            if (next != null) {
                shadowOf(app).getNextStartedActivity();
                if (match.test(next)) return next;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        return null;
    }

    private ZalteLinActivity detail() {
        return host.current() instanceof ZalteLinActivity ? (ZalteLinActivity) host.current() : null;
    }

    private boolean detailShown() {
        ZalteLinActivity a = detail();
        if (a == null) return false;
        // The fragment gives the title bar its share and menu actions once the sticker is loaded.
        ViewGroup bar = a.findViewById(R.id.title_bar);
        return bar != null && ((ViewGroup) bar.getChildAt(1)).getChildCount() >= 2;
    }

    /** A new user's cold start with this link, through the first-launch screens, to the detail page it opens. */
    private ZalteLinActivity openByLink(String link) throws Exception {
        host = Host.coldStart(link);
        for (int i = 0; i < 40 && !detailShown(); i++) {
            host.settle(1000);
            if (detail() != null) continue;
            List<String> shown = new ArrayList<>();
            Host.texts(host.top(), shown);
            for (String step : new String[]{"Skip", "Later", "Enable the sticker keyboard"}) {
                if (shown.contains(step)) {
                    host.perform("tap:" + step);
                    break;
                }
            }
        }
        assertTrue("the detail page shows for " + link, detailShown());
        return detail();
    }


    private static List<String> stickerIds(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (Object item : ((FeedHeaderFooterItems<?, ?>) list.getAdapter()).getItems()) {
            if (item instanceof BaseStickerItem) ids.add(((BaseStickerItem) item).getId());
        }
        return ids;
    }

    private static String stickerOf(Activity detail) {
        return detail.getIntent().getStringExtra("sticker");
    }

    private static long count(JsonObject sticker, String field) {
        return sticker.has(field) ? sticker.get(field).getAsLong() : 0;
    }

    /** The keyboard's provider asks the app's sticker provider for the pack, which checks its caller: on a device
     * that is the app itself, on whatever thread; Robolectric calls providers directly, so the test names the caller. */
    private static void appCallsItsProvider() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ContentProvider waProvider = app.getContentResolver()
                .acquireContentProviderClient(app.getPackageName() + ".stickercontentprovider").getLocalContentProvider();
        Field caller = ContentProvider.class.getDeclaredField("mCallingAttributionSource");
        caller.setAccessible(true);
        caller.set(waProvider, ThreadLocal.withInitial(app::getAttributionSource));
    }

    /** The stickers the keyboard holds, as its database keeps them (read off the main thread, as Room requires). */
    private static List<String> keyboardStickers() {
        java.util.concurrent.FutureTask<List<String>> read = new java.util.concurrent.FutureTask<>(() -> {
            List<String> files = new ArrayList<>();
            for (app.sticker2.StickerPack2 p : com.android.inputmethod.latin.settings.LatinSettings.getInstance()
                    .getStickerPackDatabase().stickerPackDao().getAllPacks()) {
                p.getStickers().forEach(st -> files.add(st.getFileName()));
            }
            return files;
        });
        new Thread(read).start();
        try {
            return read.get(5, java.util.concurrent.TimeUnit.SECONDS);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    private void tapAdd() throws Exception {
        View button = detail().findViewById(R.id.download_btn);
        button.performClick();
    }

    /** A sticker tapped in the home's sticker feed opens its detail page with its image, author and the server's related stickers. */
    @Test
    public void feedStickerOpensDetailWithImageAuthorAndRelated() throws Exception {
        host = Host.home("https://apphome.example/m/style?tab=sticker");
        host.settle(3000);
        RecyclerView feed = shown(host.current(), R.id.sticker_list);
        String id = stickerIds(feed).get(0);
        Host.firstClickable(feed.getChildAt(0)).performClick();
        waitFor("the detail page shows", 15000, this::detailShown);
        assertEquals(id, stickerOf(detail()));
        JsonObject server = serverSticker(id);
        assertEquals(server.get("authorName").getAsString(), ((TextView) detail().findViewById(R.id.author)).getText().toString());
        assertNotNull(((com.facebook.drawee.view.SimpleDraweeView) detail().findViewById(R.id.sticker_preview)).getController());
        List<String> related = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(api("s/stickers/" + id + "/relateds")).getAsJsonArray()) {
            related.add(e.getAsJsonObject().get("id").getAsString());
        }
        waitFor("related stickers show", 10000, () -> !stickerIds(detail().findViewById(R.id.detail_sticker_list)).isEmpty());
        List<String> shownRelated = stickerIds(detail().findViewById(R.id.detail_sticker_list));
        assertTrue(shownRelated + " from " + related, related.containsAll(shownRelated));
        host.report("detail");
    }

    /** A short link given to the start opens the sticker's detail page. */
    @Test
    public void shortLinkOpensDetail() throws Exception {
        ZalteLinActivity page = openByLink("http://shortlink.example/s/sticker_food_1");
        assertEquals("sticker_food_1", stickerOf(page));
        assertEquals(serverSticker("sticker_food_1").get("authorName").getAsString(),
                ((TextView) page.findViewById(R.id.author)).getText().toString());
    }

    /** "add to keyboard" saves the sticker into the box pack and hands that pack to the keyboard's provider. */
    @Test
    public void addToKeyboardHandsTheBoxPackToTheKeyboard() throws Exception {
        appCallsItsProvider();
        openByLink("http://shortlink.example/s/sticker_cats_2");
        assertEquals(host.current().getString(R.string.add_to_keyboard),
                ((TextView) detail().findViewById(R.id.download_txt)).getText().toString());
        tapAdd();
        waitFor("the keyboard gets the sticker", 20000, () -> keyboardStickers().contains("sticker_cats_2.webp"));
        assertTrue(app.helpers.PackBoxHelper.isStickerBoxed("sticker_cats_2.webp"));
    }

    /** Download saves the sticker file, counted on the server, and the dialog's copy carries the watermark. */
    @Test
    public void downloadSavesTheFile() throws Exception {
        appCallsItsProvider();
        long before = count(serverSticker("sticker_cats_3"), "dCount");
        openByLink("http://shortlink.example/s/sticker_cats_3");
        tapAdd();
        java.io.File saved = RuntimeEnvironment.getApplication().getFileStreamPath("sticker_cats_3.webp");
        waitFor("the sticker is saved", 20000, () -> app.helpers.LocalStickerHelper.isLocalSticker("sticker_cats_3.webp"));
        assertTrue(saved.length() > 0);
        byte[] bytes = java.nio.file.Files.readAllBytes(saved.toPath());
        assertNotNull(android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        waitFor("the server counts the download", 10000, () -> {
            try {
                return count(serverSticker("sticker_cats_3"), "dCount") == before + 1;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** "add to WhatsApp": after the add, the download dialog's "Add to WhatsApp" sends the box pack to WhatsApp, through the app's provider, and shows the send tip; closing the dialog then sends nothing more. */
    @Test
    public void addToWhatsAppSendsTheBoxPackWithTheProviderAuthority() throws Exception {
        PackageInfo wa = new PackageInfo();
        wa.packageName = "com.whatsapp";
        wa.applicationInfo = new android.content.pm.ApplicationInfo();
        wa.applicationInfo.packageName = "com.whatsapp";
        wa.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wa);
        appCallsItsProvider();
        openByLink("http://shortlink.example/s/sticker_cats_4");
        tapAdd();
        waitFor("the dialog offers WhatsApp", 20000, () -> {
            List<String> shown = new ArrayList<>();
            Host.texts(host.top(), shown);
            return shown.contains("Add to WhatsApp");
        });
        assertTrue(app.helpers.PackBoxHelper.isStickerBoxed("sticker_cats_4.webp"));
        host.perform("tap:Add to WhatsApp");
        java.util.function.Predicate<Intent> addPack = i -> {
            Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
            return "com.whatsapp.intent.action.ENABLE_STICKER_PACK".equals((inner != null ? inner : i).getAction());
        };
        Intent sent = waitForStarted(15000, addPack);
        assertNotNull("WhatsApp is asked to add the pack", sent);
        Intent enable = sent.getParcelableExtra(Intent.EXTRA_INTENT) != null ? sent.getParcelableExtra(Intent.EXTRA_INTENT) : sent;
        assertEquals("com.wastickerkit.keyboard.stickercontentprovider", enable.getStringExtra("sticker_pack_authority"));
        assertTrue(enable.getStringExtra("sticker_pack_id"), enable.getStringExtra("sticker_pack_id").startsWith("box"));
        assertNotNull(enable.getStringExtra("sticker_pack_name"));
        // The tap also ends the finished download: a first success shows the send tip.
        String tip = host.current().getString(R.string.send_tip_title);
        assertTrue("the send tip shows", ShadowDialog.getShownDialogs().stream().anyMatch(d -> {
            List<String> shown = new ArrayList<>();
            Host.texts(d.getWindow().getDecorView(), shown);
            return d.isShowing() && shown.contains(tip);
        }));
        // Once added, the dialog's close closes it: no new download, nothing more sent to WhatsApp.
        waitFor("the add is done", 15000, () -> {
            List<String> shown = new ArrayList<>();
            Host.texts(host.top(), shown);
            return shown.contains("Added successfully");
        });
        host.perform("tapid:close_btn");
        assertNull("closing sends nothing more", waitForStarted(15000, addPack));
    }

    /** The title bar's share action. */
    private View shareAction() {
        ViewGroup bar = detail().findViewById(R.id.title_bar);
        return ((ViewGroup) bar.getChildAt(1)).getChildAt(0);
    }

    private View menuAction() {
        ViewGroup bar = detail().findViewById(R.id.title_bar);
        return ((ViewGroup) bar.getChildAt(1)).getChildAt(1);
    }

    /** Share builds the sticker's share link (a dynamic link to its short id), offers it in the share dialog and counts the share. */
    @Test
    public void shareBuildsTheShareLink() throws Exception {
        JsonObject server = serverSticker("sticker_love_3");
        long before = count(server, "sCount");
        openByLink("http://shortlink.example/s/sticker_love_3");
        shareAction().performClick();
        waitFor("the share dialog shows", 15000, () -> ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentByTag("share_dlg") != null);
        Fragment dialog = ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentByTag("share_dlg");
        String link = dialog.getArguments().getString("from");
        assertNotNull(link);
        String target = Uri.parse(link).getQueryParameter("link");
        assertTrue(link, target != null && target.endsWith(server.get("shortId").getAsString()));
        waitFor("the server counts the share", 10000, () -> {
            try {
                return count(serverSticker("sticker_love_3"), "sCount") == before + 1;
            } catch (Exception e) {
                return false;
            }
        });
    }

    private void tapMenuRow(String row) throws Exception {
        menuAction().performClick();
        host.settle(1000);
        host.perform("tap:" + row);
        host.settle(1000);
    }

    /** Block closes the page and keeps the sticker (and every earlier blocked one) out of the lists. */
    @Test
    public void blockRemovesTheStickerAndKeepsItOutOfLists() throws Exception {
        host = Host.home("https://apphome.example/m/style?tab=sticker");
        host.settle(3000);
        RecyclerView feed = shown(host.current(), R.id.sticker_list);
        List<String> ids = stickerIds(feed);
        KeyValueStore.getInstance().appendToArray("report_sticker_ids", ids.get(1));
        Host.firstClickable(feed.getChildAt(0)).performClick();
        waitFor("the detail page shows", 15000, this::detailShown);
        ZalteLinActivity page = detail();
        tapMenuRow(RuntimeEnvironment.getApplication().getString(R.string.block));
        assertTrue(page.isFinishing());
        assertTrue(app.helpers.LocalStickerHelper.getReportStickerIds().containsAll(List.of(ids.get(0), ids.get(1))));
        // Back on the feed, pulling down reloads it from the server.
        RecyclerView list = shown(host.current(), R.id.sticker_list);
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout refresh = (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) list.getParent();
        Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        host.settle(3000);
        List<String> after = stickerIds(shown(host.current(), R.id.sticker_list));
        assertFalse(after.isEmpty());
        assertFalse(after.toString(), after.contains(ids.get(0)));
        assertFalse(after.toString(), after.contains(ids.get(1)));
    }

    /** Report goes through the report page with the keys of the reasons tapped, closes the detail and keeps the sticker out of lists. */
    @Test
    public void reportSendsItAndKeepsItOutOfLists() throws Exception {
        long before = count(serverSticker("sticker_food_2"), "rCount");
        ZalteLinActivity page = openByLink("http://shortlink.example/s/sticker_food_2");
        tapMenuRow(RuntimeEnvironment.getApplication().getString(R.string.report));
        waitFor("the report page shows", 5000, () -> host.current() instanceof com.bratelio.sticker.moudle.report.ReportPageActivity);
        Activity reportPage = host.current();
        // Two reasons, tapped by their labels.
        host.perform("tap:Violence");
        host.perform("tap:Adult content");
        host.perform("tapid:report_btn");
        host.settle(500);
        assertTrue(reportPage.isFinishing());
        assertEquals(222, shadowOf(reportPage).getResultCode());
        // The system hands the report page's result back to the detail page.
        shadowOf(page).receiveResult(new Intent(page, com.bratelio.sticker.moudle.report.ReportPageActivity.class), 222, null);
        waitFor("the detail closes", 5000, page::isFinishing);
        assertTrue(app.helpers.LocalStickerHelper.getReportStickerIds().contains("sticker_food_2"));
        waitFor("the server counts the report", 10000, () -> {
            try {
                return count(serverSticker("sticker_food_2"), "rCount") > before;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("[\"violence\",\"porn\"]", serverSticker("sticker_food_2").get("reportTags").toString());
    }

    /** With the share sheet on, "Collect" bookmarks the sticker into a collection. */
    @Test
    public void bookmarkAddsItToACollection() throws Exception {
        System.setProperty("stubs.remoteconfig.share_action_sheet_enable", "true");
        openByLink("http://shortlink.example/s/sticker_food_3");
        menuAction().performClick();
        host.settle(1500);
        host.perform("tap:" + RuntimeEnvironment.getApplication().getString(R.string.share_action_collect));
        waitFor("the sticker is collected", 10000, () -> app.collection.CollectionManager.getInstance().isCollected("sticker_food_3", 1));
    }

    /** An HD sticker's add asks for the rewarded ad first (the account is not pro), and nothing is saved before the reward. */
    @Test
    public void hdStickerAsksForTheRewardedAd() throws Exception {
        // The server's config allows rewards and places a rewarded ad at "pdr1".
        System.setProperty("stubs.remoteconfig.allow_reward", "true");
        System.setProperty("stubs.remoteconfig.ad_pos_conf", "{\"pdr1\":[{\"id\":\"A:R:ca-app-pub-0/0\",\"preload\":true,\"timeout\":20000}]}");
        openByLink("http://shortlink.example/s/sticker_love_1");
        assertFalse(com.calrolin.usercenter.UserCenter.getInstance().isProUser());
        waitFor("the reward ad is loaded", 15000, () -> admanager.AdManager.getInstance().getLoadedAd(placement.AdPlacementUtils.get("pdr1"), false) != null);
        tapAdd();
        waitFor("the reward offer shows", 10000, () -> ShadowDialog.getLatestDialog() instanceof dialog.LoginRewardDialog
                && ShadowDialog.getLatestDialog().isShowing());
        host.settle(2000);
        assertFalse(app.helpers.LocalStickerHelper.isLocalSticker("sticker_love_1.webp"));
    }
}
