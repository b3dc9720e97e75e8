package app.api;

import com.bratelio.sticker.http.Result;
import com.bratelio.sticker.http.ResultCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
            KeyValueStore.instance().remove(flag);
            String[] out = new String[1];
            for (int i = 0; i < 100 && out[0] == null; i++) {
                UserApi.registUserWithCallback(true, t -> out[0] = t);
                Thread.sleep(200);
            }
            for (int i = 0; i < 200 && !KeyValueStore.instance().getBoolean(flag, false); i++) Thread.sleep(100);
            assertTrue(flag, KeyValueStore.instance().getBoolean(flag, false));
            return out[0];
        });
    }

    @Test
    public void registerThenSyncAnswerAndTheUserJoinsTheWaGroup() throws Exception {
        assertEquals("LOGIN_RETURN_MINE_TAG", sync("key_user_existed"));
        assertEquals("LOGIN_RETURN_MINE_TAG", sync("user_synced"));

        Result joined = ApiTests.offMain(() -> {
            Result[] out = new Result[1];
            CountDownLatch done = new CountDownLatch(1);
            WaGroupApi.joinWaGroup(new ResultCallback<Result>() {
                @Override
                public void onSuccess(Result r) {
                    out[0] = r;
                    done.countDown();
                }

                @Override
                public void onFailure(Result r) {
                    out[0] = r;
                    done.countDown();
                }
            });
            done.await(25, TimeUnit.SECONDS);
            return out[0];
        });
        assertTrue(joined.getMsg() + " " + joined.getContent(), joined.isSuccess());
        assertTrue(joined.getContent(), joined.getContent().contains("chat.whatsapp.com"));
    }
}
