/*
 * Checks the bookmark helper against the server. Each test signs in first, then runs the helper's
 * asynchronous calls one after another through answer, which blocks until each call's Boolean
 * arrives. It then reads the stored bookmark back with a direct GET to check what the server kept.
 * The signed-in user's id is expected as the author and as the only subscriber.
 */
package app.api;

import com.bratelio.sticker.moudle.main.StyleHomeTest;
import com.calrolin.usercenter.UserCenter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class BookmarkApiTest {
    @Before
    public void signIn() throws Exception {
        assertNotNull(ApiTests.signIn());
    }

    /**
     * Makes a callback call blocking. It runs off the main thread and hands start a callback that
     * stores the Boolean and releases the latch, then waits at most 25 seconds. If nothing arrives
     * in time, out[0] stays null, so a caller's assertEquals(true, ...) fails instead of hanging.
     */
    private static Boolean answer(Consumer<kotlin.jvm.functions.Function1<Boolean, Unit>> start) throws Exception {
        return ApiTests.offMain(() -> {
            Boolean[] out = new Boolean[1];
            CountDownLatch done = new CountDownLatch(1);
            start.accept(ok -> {
                out[0] = ok;
                done.countDown();
                return Unit.INSTANCE;
            });
            done.await(25, TimeUnit.SECONDS);
            return out[0];
        });
    }

    /**
     * Fetches b/bookmarks/{id} straight from the server, bypassing the helper, so the assertions
     * see the stored state. Parsing throws if the body is not a JSON object.
     */
    private static JsonObject serverBookmark(String id) throws Exception {
        return JsonParser.parseString(StyleHomeTest.api("GET", "b/bookmarks/" + id, null)).getAsJsonObject();
    }

    @Test
    public void createThenAddAndDeleteStickers() throws Exception {
        BookmarkApiHelper api = BookmarkApiHelper.INSTANCE;
        // Order matters: the bookmark must exist before stickers are added. Adding two and
        // deleting one should leave exactly ["sticker_love_1"].
        assertEquals(true, answer(cb -> api.createBookmarkAsync("bm_test", "Favourites", cb)));
        assertEquals(true, answer(cb -> api.addStickersAsync("bm_test", List.of("sticker_cats_1", "sticker_love_1"), cb)));
        assertEquals(true, answer(cb -> api.deleteStickersAsync("bm_test", List.of("sticker_cats_1"), cb)));
        JsonObject held = serverBookmark("bm_test");
        assertEquals("Favourites", held.get("name").getAsString());
        // The author is not passed to createBookmarkAsync, so it must come from the signed-in
        // user.
        assertEquals(UserCenter.getInstance().getUserId(), held.getAsJsonObject("authorInfo").get("id").getAsString());
        assertEquals("[\"sticker_love_1\"]", held.get("stickers").toString());
    }

    @Test
    public void subscribeAnswersForAKnownBookmarkOnly() throws Exception {
        BookmarkApiHelper api = BookmarkApiHelper.INSTANCE;
        assertEquals(true, answer(cb -> api.createBookmarkAsync("bm_sub", "Shared", cb)));
        assertEquals(true, answer(cb -> api.subscribeBookmarkAsync("bm_sub", cb)));
        // An unknown id takes the failure path, which answers false rather than leaving the latch
        // to time out.
        assertEquals(false, answer(cb -> api.subscribeBookmarkAsync("bm_none", cb)));
        assertEquals("[\"" + UserCenter.getInstance().getUserId() + "\"]", serverBookmark("bm_sub").get("subscribers").toString());
    }
}
