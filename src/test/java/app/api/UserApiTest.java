/*
 * Checks the user API after sign-in. It covers register and sync, joining the group link,
 * following and unfollowing, and the once-per-uid device report. Each step's effect is confirmed
 * by polling either the local key-value flags the code sets or the server's user record. Follow,
 * unfollow and device calls answer nothing directly, so each assertion waits on its visible
 * result.
 */
package app.api;

import com.bratelio.sticker.http.Result;
import com.bratelio.sticker.http.ResultCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bratelio.sticker.pojo.OnlineSticker;
import com.calrolin.usercenter.DeviceInfoTracker;
import com.calrolin.usercenter.UserCenter;
import com.bratelio.sticker.moudle.main.StyleHomeTest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import storage.KeyValueStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserApiTest {
    @Before
    public void signIn() throws Exception {
        assertNotNull(ApiTests.signIn());
    }

    /**
     * Clears flag, forces a register/sync (again while one already running makes the call a no-op)
     * and waits until the server's answer sets flag again; returns the callback's tag.
     */
    private static String sync(String flag) throws Exception {
        return ApiTests.offMain(() -> {
            // Removing the flag first means the wait below can only pass once this sync writes it
            // again.
            KeyValueStore.instance().remove(flag);
            String[] out = new String[1];
            // Retries the register call every 200 ms, up to 100 times, until its callback delivers
            // a tag.
            for (int i = 0; i < 100 && out[0] == null; i++) {
                UserApi.registUserWithCallback(true, t -> out[0] = t);
                Thread.sleep(200);
            }
            // Waits up to 200 × 100 ms = 20 s for the server's answer to set the flag again.
            for (int i = 0; i < 200 && !KeyValueStore.instance().getBoolean(flag, false); i++) Thread.sleep(100);
            assertTrue(flag, KeyValueStore.instance().getBoolean(flag, false));
            return out[0];
        });
    }

    @Test
    public void registerThenSyncAnswerAndTheUserJoinsTheWaGroup() throws Exception {
        // Both calls answer with the same tag. Each waits on a different flag, key_user_existed
        // first, then user_synced.
        assertEquals("LOGIN_RETURN_MINE_TAG", sync("key_user_existed"));
        assertEquals("LOGIN_RETURN_MINE_TAG", sync("user_synced"));

        // The method reference serves as the call that result hands its callback to.
        Result joined = ApiTests.result(WaGroupApi::joinWaGroup);
        assertTrue(joined.getMsg() + " " + joined.getContent(), joined.isSuccess());
        // The content is the assertion message, so a failure shows what the server returned
        // instead of a link.
        assertTrue(joined.getContent(), joined.getContent().contains("chat.whatsapp.com"));
    }

    /** The followed users' stickers, polled until want says the list has caught up. */
    private static List<OnlineSticker> following(java.util.function.Predicate<List<OnlineSticker>> want) throws Exception {
        List<OnlineSticker> list = null;
        // Reloads up to 30 times, with no pause between loads, until want accepts the list. The
        // last list is returned even if it never caught up.
        for (int i = 0; i < 30 && (list == null || !want.test(list)); i++) {
            list = ApiTests.load(cb -> OnlineStickerApi.loadOnlineStickerListNoTags(
                    "test_following", "onPull", "/r/u/users/{userId}/following/stickers", false, null, null, 0, true, true, false, cb));
        }
        return list;
    }

    @Test
    public void followShowsTheUsersStickersAndUnfollowDropsThem() throws Exception {
        // followUser returns nothing to wait on, so following() polls until the list is non-empty.
        UserApi.followUser("u_alice");
        List<OnlineSticker> followed = following(l -> !l.isEmpty());
        assertTrue(!followed.isEmpty());
        for (OnlineSticker s : followed) assertEquals("u_alice", s.getAuthorId());

        UserApi.unfollowUser("u_alice");
        // After unfollowing, the same poll must reach an empty list.
        assertTrue(following(List::isEmpty).isEmpty());
    }

    /** The stand-in server's device report for the uid, or null while it has none. */
    private static JsonObject serverDevice(String uid) throws Exception {
        // Reads u/users/{uid} directly from the server and returns only its device object, if
        // present.
        JsonObject user = JsonParser.parseString(StyleHomeTest.api("GET", "u/users/" + uid, null)).getAsJsonObject();
        return user.has("device") ? user.getAsJsonObject("device") : null;
    }

    /** Signing in reports the device for the user's uid; the next setUid of that uid (as each start does) sends nothing. */
    @Test
    public void deviceReportIsPostedOncePerUid() throws Exception {
        String uid = UserCenter.getInstance().getUserId();
        JsonObject device = ApiTests.offMain(() -> {
            // Waits up to about 10 s for key_last_post_uid to hold this uid, which shows the
            // report has been posted.
            for (int i = 0; i < 100 && !uid.equals(KeyValueStore.getInstance().getString("key_last_post_uid")); i++) {
                Thread.sleep(100);
            }
            return serverDevice(uid);
        });
        assertNotNull("the server got the device report", device);
        assertEquals(uid, device.get("uid").getAsString());
        // The reported deviceId must equal the value stored under key_last_post_aaid.
        assertEquals(KeyValueStore.getInstance().getString("key_last_post_aaid"), device.get("deviceId").getAsString());

        // Setting the same uid again should send nothing. After a 3 s pause the server's reports
        // count must still be 1.
        DeviceInfoTracker.INSTANCE.setUid(uid);
        ApiTests.offMain(() -> {
            Thread.sleep(3000);
            return null;
        });
        assertEquals(1, serverDevice(uid).get("reports").getAsInt());
    }
}
