/*
 * Runs three steps in order on one Style home launch, using packs and a tab-tag config property
 * seeded before the launch. The steps check the "new" pack list's paging, a tag chip's navigation,
 * and the legacy home's tag list. All steps share one Host, so each must leave the app where the
 * next expects it; the chip step presses back before the legacy step starts MainActivity. What the
 * server holds is read through StyleHomeTest.api, and ids turns that JSON into a list. items turns
 * the adapter into a list, and the two are compared in order.
 */
package com.bratelio.sticker.moudle.main;

import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.bratelio.sticker.feed.FeedHeaderFooterItems;
import com.bratelio.sticker.moudle.stickers.StickerTagListActivity;
import com.bratelio.sticker.moudle.tag.TagStickerActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.wastickerkit.keyboard.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.sticker.list.OnlineStickerPackItem;
import app.sticker.list.OnlineTagItem;
import app.sticker.list.SelectableOnlineStickerItem;
import host.Host;

import static host.Host.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs not covered by StyleHomeTest / StyleHomeBrowseTest: scrolling the Style home's pack
 * list to its end loads the server's next page; a config tag tab's chip opens that tag's stickers;
 * the tag list (the legacy home's Stickers tab, its "more" button) shows the server's tags and
 * opens a tag's stickers. One launch, jobs as steps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeNextPageAndTagsTest {

    /**
     * One Host serves every step and is closed in tearDown.
     */
    private Host host;

    @After
    public void tearDown() {
        if (host != null) host.close();
        // The tab-tag config is a JVM system property, so it is cleared to keep it out of later
        // tests in the same JVM.
        System.clearProperty("stubs.remoteconfig.sticker_tab_tags");
    }

    @Test
    public void nextPageAndTagList() throws Exception {
        // 12 more packs than the seed's 4, so the "new" list (12 a page) has a second page.
        for (int i = 0; i < 12; i++) {
            // Each POST adds a non-animated pack with a distinct identifier, more_0 through
            // more_11.
            StyleHomeTest.api("POST", "p/packs", "{\"identifier\":\"more_" + i + "\",\"name\":\"More " + i
                    + "\",\"allowSearch\":1,\"anim\":0,\"preview\":{\"authorId\":\"tester\",\"author\":\"Tester\"}}");
        }
        // A sticker tab of the config's tags, with chips for two more tags.
        System.setProperty("stubs.remoteconfig.sticker_tab_tags", "[{\"tag\":\"cat\",\"title\":\"Cats\",\"childTags\":[\"cute\",\"happy\"]}]");
        // Both the packs and the property are in place before the home launches.
        host = Host.home("");
        assertTrue(host.current() instanceof StyleActivity);
        scrollingToTheEndLoadsTheNextPage();
        tagChipOpensItsStickers();
        tagListOpensATagsStickers();
    }

    private void scrollingToTheEndLoadsTheNextPage() throws Exception {
        host.perform("tap:New");
        host.settle(3000);
        host.report("new");
        RecyclerView list = shown(host.current(), R.id.sticker_pack_list);
        // Asks for up to 100 packs at once to get the tab's full server order; 4 seed packs plus
        // 12 added give 16.
        List<String> server = ids(JsonParser.parseString(StyleHomeTest.api("GET", "p/tabs/news?anim=0&limit=100", null)).getAsJsonArray(), "identifier");
        assertEquals(16, server.size());
        // Before scrolling, the list holds only the first page: the first 12 server ids in server
        // order.
        assertEquals(server.subList(0, 12), items(list, OnlineStickerPackItem.class));
        // Scrolls to the last adapter position, item count minus one.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        host.report("end");
        host.settle(3000);
        // After settling, the list must equal all 16 server ids in order, so the second page was
        // appended without repeats or reordering.
        assertEquals(server, items(list, OnlineStickerPackItem.class));
    }

    /** The tab opens on its first sticker, the chip row above it (mode 4): scrolling up shows it. */
    private void tagChipOpensItsStickers() throws Exception {
        host.perform("tap:Cats");
        host.settle(3000);
        // The tab opens below its chip row, so "cute" is not yet in the report.
        assertFalse(host.report("cats").contains("cute"));
        shown(host.current(), R.id.sticker_list).scrollToPosition(0);
        host.report("cats scrolled up");
        host.settle(500);
        assertTrue(host.report("cats top").containsAll(List.of("cute", "happy")));
        host.perform("tap:cute");
        host.settle(3000);
        assertEquals(TagStickerActivity.class, host.current().getClass());
        // The chip's tag reaches TagStickerActivity as its "tag" string extra.
        assertEquals("cute", host.current().getIntent().getStringExtra("tag"));
        // Back returns to the Style home, where the next step starts.
        host.perform("back");
        host.settle(1000);
    }

    private void tagListOpensATagsStickers() throws Exception {
        // The legacy home gets its target path in the "deep_link" extra. NEW_TASK is needed
        // because startActivity is called on the application context, not on an activity.
        Intent legacy = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("deep_link", Uri.parse("https://apphome.example/m/sticker"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RuntimeEnvironment.getApplication().startActivity(legacy);
        host.settle(4000);
        host.report("legacy stickers");
        host.perform("tapid:tab_more_btn");
        host.settle(3000);
        assertEquals(StickerTagListActivity.class, host.current().getClass());
        RecyclerView tags = shown(host.current(), R.id.sticker_pack_list);
        List<String> serverTags = ids(JsonParser.parseString(StyleHomeTest.api("GET", "t/tags", null)).getAsJsonArray(), "name");
        // Only the first two server tags, shown with a leading "#", are checked in the drawn
        // report; the full list is checked against the adapter below.
        assertTrue(host.report("tag list").containsAll(List.of("#" + serverTags.get(0), "#" + serverTags.get(1))));
        List<String> shownTags = new ArrayList<>();
        for (Object item : ((FeedHeaderFooterItems<?, ?>) tags.getAdapter()).getItems()) {
            // Keeping only OnlineTagItem entries skips any header or footer items.
            if (item instanceof OnlineTagItem) shownTags.add(((OnlineTagItem) item).getValue().getName());
        }
        // The adapter's tags must match the server's names in the same order.
        assertEquals(serverTags, shownTags);

        // Because the adapter order equals the server order, the row at position 0 should carry
        // this tag.
        String tag = shownTags.get(0);
        tags.getLayoutManager().findViewByPosition(0).performClick();
        host.settle(3000);
        host.report("tag " + tag);
        assertEquals(TagStickerActivity.class, host.current().getClass());
        // The tag is URL-encoded so spaces or symbols survive in the query string.
        List<String> server = ids(JsonParser.parseString(StyleHomeTest.api("GET", "t/tabs/stickers?limit=100&tag="
                + URLEncoder.encode(tag, StandardCharsets.UTF_8), null)).getAsJsonArray(), "id");
        // The tag is the failure message. An empty server list would make the equality below pass
        // trivially, so emptiness is ruled out first.
        assertTrue(tag, !server.isEmpty());
        assertEquals(server, items(shown(host.current(), R.id.sticker_list), SelectableOnlineStickerItem.class));
    }

    /**
     * Collects, in adapter order, the identifier of each pack item and the id of each selectable
     * sticker item that is also an instance of type. Other items are skipped, so one helper serves
     * both pack and sticker lists.
     */
    private static List<String> items(RecyclerView list, Class<?> type) {
        List<String> ids = new ArrayList<>();
        for (Object item : ((FeedHeaderFooterItems<?, ?>) list.getAdapter()).getItems()) {
            if (item instanceof OnlineStickerPackItem && type.isInstance(item)) ids.add(((OnlineStickerPackItem) item).getValue().getIdentifier());
            if (item instanceof SelectableOnlineStickerItem && type.isInstance(item)) ids.add(((SelectableOnlineStickerItem) item).getValue().getId());
        }
        return ids;
    }

    /**
     * Reads the string under key from each array element in order; an element that is not an
     * object, or lacks the key, throws.
     */
    private static List<String> ids(JsonArray array, String key) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : array) ids.add(e.getAsJsonObject().get(key).getAsString());
        return ids;
    }
}
