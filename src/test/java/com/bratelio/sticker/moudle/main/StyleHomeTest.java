/*
 * Launches the Style home once and checks three pack sub-tabs, pull-to-refresh and the Stickers
 * tab against what the test server itself returns. api is public and static because the other home
 * tests use it to seed and read server data directly. The remaining helpers launch the home,
 * switch tabs, read adapter pack ids, add a pack and read a tab's first pack.
 */
package com.bratelio.sticker.moudle.main;

import android.Manifest;
import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bratelio.sticker.moudle.tag.TagStickerActivity;
import com.bratelio.sticker.feed.FeedHeaderFooterItems;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wastickerkit.keyboard.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.sticker.list.OnlineStickerPackItem;
import host.Host;

import static host.Host.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing the Style home against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StyleHomeTest {

    @After
    public void clearTabConfig() {
        // This test does not set the tab-tag property, but clearing it keeps a value left in the
        // JVM from reaching the next test.
        System.clearProperty("stubs.remoteconfig.sticker_tab_tags");
    }

    private static Host home() throws Exception {
        Host host = Host.home("");
        // Fails at once if the launch lands on a screen other than the Style home.
        assertTrue(host.current() instanceof StyleActivity);
        return host;
    }

    /** Taps, then draws the screen (report), which runs the ViewPager's computeScroll as a frame would. */
    private static void tap(Host host, String text) throws Exception {
        host.perform("tap:" + text);
        host.settle(3000);
        host.report(text);
        host.settle(500);
    }

    private static List<String> packIds(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (Object item : ((FeedHeaderFooterItems<?, ?>) list.getAdapter()).getItems()) {
            // Only pack items count, in adapter order; headers, footers and other rows are
            // skipped.
            if (item instanceof OnlineStickerPackItem) ids.add(((OnlineStickerPackItem) item).getValue().getIdentifier());
        }
        return ids;
    }

    /** Calls the stand-in's API directly, as another client would. */
    public static String api(String method, String path, String body) throws Exception {
        // The server's base URL is the "host" field of the JSON in the http_apis system property;
        // every path goes under /v1/r/.
        JsonObject conf = JsonParser.parseString(System.getProperty("stubs.remoteconfig.http_apis")).getAsJsonObject();
        HttpURLConnection c = (HttpURLConnection) new URL(conf.get("host").getAsString() + "/v1/r/" + path).openConnection();
        c.setRequestMethod(method);
        // Every request sends the same Authorization header.
        c.setRequestProperty("Authorization", "Bearer test");
        // A null body sends no request body. Otherwise output is enabled and the JSON content type
        // is set before the UTF-8 bytes are written.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Reads the whole response as UTF-8; HttpURLConnection throws here on an error status, so
        // a failed server call fails the test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void addPack(String id, String name) throws Exception {
        // The id and name are placed into the JSON unescaped, so they must not contain quotes or
        // backslashes.
        api("POST", "p/packs", "{\"identifier\":\"" + id + "\",\"name\":\"" + name + "\",\"allowSearch\":1,\"anim\":0,"
                + "\"preview\":{\"authorId\":\"tester\",\"author\":\"Tester\"}}");
    }

    private static String firstPack(String tab) throws Exception {
        // Returns the identifier of the tab's first pack; an empty tab makes get(0) throw.
        return JsonParser.parseString(api("GET", "p/tabs/" + tab, null)).getAsJsonArray().get(0)
                .getAsJsonObject().get("identifier").getAsString();
    }

    /**
     * Three jobs in one launch (a second launch in the same JVM does not reach the home): each pack
     * sub-tab lists its own server tab, pulling down reloads, and the Stickers tab lists the
     * server's stickers.
     */
    @Test
    public void subTabsPullToRefreshAndStickersListTheServersItems() throws Exception {
        Host host = home();
        // The first screen lists a seeded pack's title.
        assertTrue(host.report("packs").contains("Love & Hearts"));
        // The sub-tabs' list types: new 2 (/r/p/tabs/news), daily top 107 (trendings), trending 4 (tops).
        String[][] tabs = {{"Trending", "tops"}, {"Daily top", "trendings"}, {"New", "news"}};
        // Each pair maps a visible tab label to the server tab path that tab lists.
        for (String[] tab : tabs) {
            tap(host, tab[0]);
            // Only the shown page is resumed, and it loads its list then.
            List<String> ids = new ArrayList<>();
            // Polls for up to 10 seconds, settling and drawing each time, until the list has
            // packs. If time runs out, ids stays empty and get(0) below throws.
            for (long end = System.currentTimeMillis() + 10_000; ids.isEmpty() && System.currentTimeMillis() < end; ) {
                host.settle(200);
                host.report(tab[0]);
                ids = packIds(shown(host.current(), R.id.sticker_pack_list));
            }
            // Only the top pack is compared; the tab label is the failure message.
            assertEquals(tab[0], firstPack(tab[1]), ids.get(0));
        }

        // The pack is added after the lists have loaded, so only a refresh can bring it in.
        addPack("fresh_pack", "Fresh Pack");
        // The SwipeRefreshLayout is the list's direct parent.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) shown(host.current(), R.id.sticker_pack_list).getParent();
        // The private mListener field is read by reflection and called directly after
        // setRefreshing(true), reproducing a pull without touch events.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        host.settle(3000);
        // After the refresh, the new pack heads the New list, the last tab shown.
        assertEquals("fresh_pack", packIds(shown(host.current(), R.id.sticker_pack_list)).get(0));

        tap(host, "Stickers");
        RecyclerView stickers = shown(host.current(), R.id.sticker_list);
        assertNotNull(stickers);
        // Polls for up to 10 seconds until the sticker adapter holds any item.
        for (long end = System.currentTimeMillis() + 10_000; ((FeedHeaderFooterItems<?, ?>) stickers.getAdapter()).getItems().isEmpty()
                && System.currentTimeMillis() < end; ) {
            host.settle(200);
        }
        assertTrue(((FeedHeaderFooterItems<?, ?>) stickers.getAdapter()).getItems().size() > 0);
    }
}
