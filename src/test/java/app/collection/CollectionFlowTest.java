/*
 * Drives the collection flow on the home screen and checks the results both locally and on the
 * server. Each test opens the home screen through Host, which is closed after the test. The first
 * test collects a sticker, uses the sheets to create a named collection, and checks that the
 * collection and the server bookmark both hold it. The second builds a collection directly to
 * check sticker binding and removal. UI steps are separated by host.settle so posted work can
 * finish, and server checks poll serverBookmark because syncing happens asynchronously.
 */
package app.collection;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.wastickerkit.keyboard.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import host.Host;
import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Collections: a new collection takes a sticker, shows it, and is kept on the server. */
@RunWith(RobolectricTestRunner.class)
public class CollectionFlowTest {
    private Host host;

    @After
    public void close() {
        if (host != null) host.close();
    }

    /** The stand-in server's bookmark of that id, or null while it has none. */
    private static JsonObject serverBookmark(String id) throws Exception {
        // The server base comes from the "host" field of the JSON in the
        // stubs.remoteconfig.http_apis system property. Any status other than 200, such as before
        // the bookmark exists, returns null.
        String apis = System.getProperty("stubs.remoteconfig.http_apis");
        String base = JsonParser.parseString(apis).getAsJsonObject().get("host").getAsString();
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/v1/r/b/bookmarks/" + id).openConnection();
        // The request sends a fixed bearer token header.
        c.setRequestProperty("Authorization", "Bearer test");
        if (c.getResponseCode() != 200) return null;
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * Fails unless a DialogFragment with that tag exists and its dialog is showing. Returns the
     * decor view so buttons inside can be found by id.
     */
    private static View shownDialog(FragmentManager fm, String tag) {
        DialogFragment f = (DialogFragment) fm.findFragmentByTag(tag);
        assertNotNull(tag, f);
        Dialog d = f.getDialog();
        assertTrue(tag, d != null && d.isShowing());
        return d.getWindow().getDecorView();
    }

    @Test
    public void aNewCollectionTakesTheStickerShowsItAndReachesTheServer() throws Exception {
        // Opens the home activity. Its fragment manager hosts every sheet and dialog opened below.
        host = Host.home("");
        FragmentActivity home = (FragmentActivity) host.current();
        FragmentManager fm = home.getSupportFragmentManager();
        // The page's frame that the "added" panel slides into (the pack page's packDetailFrame).
        FrameLayout frame = new FrameLayout(home);
        ((ViewGroup) home.findViewById(android.R.id.content)).addView(frame);
        Sticker2 sticker = new Sticker2("sticker_cats_1", 0);

        // Collect: the sticker goes into its first collection and the panel offers "Change".
        CollectionManager.getInstance().collect(fm, frame, sticker, (ok, list) -> Unit.INSTANCE);
        host.settle(500);
        // report returns the visible texts under the given label. "Change" means the collected
        // panel is showing.
        assertTrue(host.report("collected").contains("Change"));
        host.perform("tap:Change");
        host.settle(1000);

        // In the select sheet: a new collection, named by the user.
        shownDialog(fm, "dialog_bookmark_select").findViewById(R.id.btn_new).performClick();
        host.settle(1000);
        View create = host.top();
        ((EditText) create.findViewById(R.id.new_edt)).setText("Cats I like");
        host.perform("tap:Create");
        host.settle(1000);

        // After Create, the select sheet must be showing again, and btn_complete confirms the
        // choice.
        View select = shownDialog(fm, "dialog_bookmark_select");
        host.settle(500);
        select.findViewById(R.id.btn_complete).performClick();
        host.settle(1000);

        Bookmark cats = CollectionManager2.INSTANCE.getCollection("Cats I like");
        assertNotNull(cats);
        // Exactly one sticker is expected, so a repeated add would also fail here.
        assertEquals(1, cats.getStickers().size());
        assertEquals("sticker_cats_1", cats.getStickers().get(0).getId());

        // Seen in it: the select sheet lists the collection with its sticker, ticked.
        CollectionManager.getInstance().showAddToCollectionSheet(fm, frame, 1, sticker, Integer.MAX_VALUE, null);
        host.settle(1000);
        List<String> texts = host.report("collections");
        int row = texts.indexOf("Cats I like");
        assertTrue(texts.toString(), row >= 0);
        // The row's next text is its count label, "1 stickers" for a single sticker.
        assertEquals("1 stickers", texts.get(row + 1));

        // Sent to the server: the collection is a bookmark there, holding the sticker.
        JsonObject online = null;
        // Polls up to 150 times, settling 100 ms each, until the server bookmark exists and holds
        // at least one sticker.
        for (int i = 0; i < 150 && (online == null || online.getAsJsonArray("stickers").size() == 0); i++) {
            host.settle(100);
            online = serverBookmark(cats.getOnlineId());
        }
        assertNotNull("the collection is created on the server", online);
        assertEquals("Cats I like", online.get("name").getAsString());
        JsonArray stickers = online.getAsJsonArray("stickers");
        // Accepts the sticker either as a plain string element or anywhere in the array's JSON
        // text.
        assertTrue(stickers.toString(), stickers.contains(new JsonPrimitive("sticker_cats_1"))
                || stickers.toString().contains("sticker_cats_1"));
        assertTrue("the local collection stays after the remote create", CollectionManager2.INSTANCE.getCollection("Cats I like") != null);
    }

    /**
     * The rules a collection keeps: one fixed to static stickers refuses an animated one, and a
     * sticker taken out of a shared collection is taken out of its server bookmark too.
     */
    @Test
    public void aStaticCollectionRefusesAnimatedStickersAndRemovalReachesTheServer() throws Exception {
        host = Host.home("");
        // Creates the collection directly, with no sheets involved. A non-null result is required
        // before binding.
        Bookmark still = CollectionManager2.INSTANCE.createCollection("Still only", false, true, 2, "");
        assertNotNull(still);

        // Binding the sticker with second argument 1 returns an empty list, so nothing was bound.
        // With 0 it returns one collection.
        assertTrue(CollectionManager.bindStickerToCollections(new Sticker2("sticker_love_1", 1), false, List.of("Still only")).isEmpty());
        assertEquals(1, CollectionManager.bindStickerToCollections(new Sticker2("sticker_love_1", 0), false, List.of("Still only")).size());
        JsonObject online = null;
        // Waits up to 150 × 100 ms for the bound sticker to reach the server bookmark.
        for (int i = 0; i < 150 && (online == null || online.getAsJsonArray("stickers").size() == 0); i++) {
            host.settle(100);
            online = serverBookmark(still.getOnlineId());
        }
        assertNotNull(online);
        assertEquals(1, online.getAsJsonArray("stickers").size());

        // Uncollecting returns one entry and empties the local collection at once. The server is
        // then polled until its sticker array is empty.
        assertEquals(1, CollectionManager.getInstance().uncollect("sticker_love_1", "Still only").size());
        assertTrue(CollectionManager2.INSTANCE.getStickersInCollection("Still only").isEmpty());
        for (int i = 0; i < 150 && online.getAsJsonArray("stickers").size() > 0; i++) {
            host.settle(100);
            online = serverBookmark(still.getOnlineId());
        }
        assertEquals("the server bookmark loses the sticker", 0, online.getAsJsonArray("stickers").size());
    }
}
