/*
 * Launches the Style home once, with the "new" list set to card style 1 through a system property,
 * and runs two steps on it. The first step shares a pack from its card and checks that the
 * server's share count rose by one. The second reports the first sticker and checks that it left
 * the list. tap switches tabs; shares reads a pack's count through StyleHomeTest.api; find
 * searches a view tree and stickerIds reads the adapter.
 */
package com.bratelio.sticker.moudle.main;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratelio.sticker.feed.FeedHeaderFooterItems;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wastickerkit.keyboard.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.sticker.list.OnlineStickerPackItem;
import app.sticker.list.SelectableOnlineStickerItem;
import host.Host;

import static host.Host.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs on the Style home not covered by StyleHomeTest: a pack card's share reaching the
 * server, and a sticker's report menu hiding it. One launch, the jobs as steps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StyleHomeBrowseTest {

    /**
     * One Host for both steps, closed in tearDown.
     */
    private Host host;

    @After
    public void tearDown() {
        if (host != null) host.close();
        // The list-style property is a JVM system property and is cleared so it cannot affect
        // later tests.
        System.clearProperty("stubs.remoteconfig.sl_ui_config");
    }

    @Test
    public void browseJobs() throws Exception {
        // List UI style 1 (the card with a menu) for the Stickers tab's "new" list.
        System.setProperty("stubs.remoteconfig.sl_ui_config", "[{\"key\":\"new\",\"uiStyle\":1}]");
        // The style property set just above is in place before the home launches.
        host = Host.home("");
        assertTrue(host.current() instanceof StyleActivity);

        tap("New");
        packShareReachesTheServer();
        stickerReportMenuHidesIt();
    }

    private void packShareReachesTheServer() throws Exception {
        RecyclerView list = shown(host.current(), R.id.sticker_pack_list);
        // Scrolls to the top and draws, so the first cards are laid out as children before the
        // search below.
        list.scrollToPosition(0);
        host.report("top");
        View card = null;
        // Takes the first laid-out child that has a share_count view, passing over rows that lack
        // one.
        for (int i = 0; i < list.getChildCount() && card == null; i++) {
            if (list.getChildAt(i).findViewById(R.id.share_count) != null) card = list.getChildAt(i);
        }
        assertNotNull(card);
        String title = ((TextView) card.findViewById(R.id.sticker_pack_title)).getText().toString();
        String id = null;
        // The card view holds no pack id, so the id is found by matching the card's title to item
        // names; if names repeat, the last match wins.
        for (Object item : ((FeedHeaderFooterItems<?, ?>) list.getAdapter()).getItems()) {
            if (item instanceof OnlineStickerPackItem && title.equals(((OnlineStickerPackItem) item).getValue().getName())) {
                id = ((OnlineStickerPackItem) item).getValue().getIdentifier();
            }
        }
        assertNotNull(title, id);
        // The count is read before the click, so the check is for an increase of one rather than a
        // fixed value.
        long before = shares(id);
        card.findViewById(R.id.share_count).performClick();
        host.settle(3000);
        assertEquals(before + 1, shares(id));
    }

    private void stickerReportMenuHidesIt() throws Exception {
        tap("Stickers");
        RecyclerView list = shown(host.current(), R.id.sticker_list);
        List<String> before = stickerIds(list);
        assertFalse(before.isEmpty());
        // The row at adapter position 0; its menu button opens a PopupWindow.
        View first = list.getLayoutManager().findViewByPosition(0);
        first.findViewById(R.id.menu).performClick();
        host.settle(500);
        // Robolectric's application shadow records the most recently shown popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        ListView menu = find(popup.getContentView(), ListView.class);
        // Clicks the menu's first entry, which opens the report dialog that "confirm" then
        // accepts.
        menu.performItemClick(null, 0, 0);
        host.settle(1000);
        host.report("report dialog");
        host.perform("tapid:confirm");
        host.settle(1000);
        List<String> after = stickerIds(list);
        assertFalse(after.contains(before.get(0)));
        // The remaining stickers keep their order: the after list equals the before list minus its
        // first element.
        assertEquals(before.subList(1, before.size()), after);
    }

    /** Taps, then draws the screen (report), which runs the ViewPager's computeScroll as a frame would. */
    private void tap(String text) throws Exception {
        host.perform("tap:" + text);
        host.settle(3000);
        host.report(text);
        host.settle(500);
    }

    /**
     * Depth-first search: returns v itself if it matches, otherwise the first match among its
     * children in child order, or null when there is none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T hit = find(((ViewGroup) v).getChildAt(i), type);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    private static List<String> stickerIds(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (Object item : ((FeedHeaderFooterItems<?, ?>) list.getAdapter()).getItems()) {
            if (item instanceof SelectableOnlineStickerItem) ids.add(((SelectableOnlineStickerItem) item).getValue().getId());
        }
        return ids;
    }

    private static long shares(String packId) throws Exception {
        JsonObject pack = JsonParser.parseString(StyleHomeTest.api("GET", "p/packs/" + packId, null)).getAsJsonObject();
        // A pack without an sCount field counts as zero shares, so a first share reads 0, then 1.
        return pack.has("sCount") ? pack.get("sCount").getAsLong() : 0;
    }
}
