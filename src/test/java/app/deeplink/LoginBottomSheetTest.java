/*
 * Drives the login bottom sheet from the home screen. It opens the sheet in mode 3 three times:
 * anonymous continue, a refused Google attempt with the agreement unticked, and a Google sign-in
 * with the agreement ticked. Each run records its callbacks in a Calls instance and then checks
 * the Firebase user, the UserCenter login state and the server's user record. The Google run
 * intercepts the start request for SignInHubActivity, runs that activity by hand and feeds its
 * result back to the home activity. The server is polled until the synced name appears.
 */
package app.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.calrolin.usercenter.UserCenter;
import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login sheet: agreement, anonymous and Google sign-in, and the server sync. */
@RunWith(RobolectricTestRunner.class)
public class LoginBottomSheetTest {
    private Host host;

    @After
    public void close() {
        if (host != null) host.close();
        // The signed-in Google account lives in process-wide singletons: back to a new anonymous user.
        FirebaseAuth.getInstance().signOut();
        UserCenter.getInstance().signOut();
        // Idling the main looper runs work the sign-outs posted, so the next test starts from a
        // settled state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in server's user of that id, or null while it has none. */
    private static JsonObject serverUser(String id) throws Exception {
        // Queries the server's u/users/{id} record using the same host property and bearer header.
        // Any status other than 200 gives null.
        String apis = System.getProperty("stubs.remoteconfig.http_apis");
        String base = JsonParser.parseString(apis).getAsJsonObject().get("host").getAsString();
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/v1/r/u/users/" + id).openConnection();
        c.setRequestProperty("Authorization", "Bearer test");
        if (c.getResponseCode() != 200) return null;
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * Records each callback in arrival order as a prefixed string, so tests can compare exact
     * sequences or check for single entries.
     */
    private static final class Calls implements OpenCallback {
        final List<String> seen = new ArrayList<>();

        @Override
        public void onPath(String path) {
            seen.add("path:" + path);
        }

        @Override
        public void onFlag(boolean flag) {
            seen.add("flag:" + flag);
        }

        @Override
        public void onCount(int count) {
            seen.add("count:" + count);
        }
    }

    /** The latest request the home made to the Google account picker, or null (other requests are dropped). */
    private static ShadowActivity.IntentForResult signInRequest(ShadowActivity home) {
        ShadowActivity.IntentForResult r;
        // Dequeues started requests in order and returns the first one aimed at SignInHubActivity.
        // Requests dequeued before it are discarded, and later ones stay queued.
        while ((r = home.getNextStartedActivityForResult()) != null) {
            if (r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(SignInHubActivity.class.getName())) {
                return r;
            }
        }
        return null;
    }

    private void showSheet(FragmentActivity home, Calls calls) throws Exception {
        // Mode 3, as the pack upload's login check opens it.
        UserCenter.showLoginDialog(home.getSupportFragmentManager(), 3, "Test", calls);
        host.settle(500);
        // The sheet's fragment uses the tag "user_login". Its absence later shows the sheet has
        // closed.
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("user_login"));
    }

    @Test
    public void agreementFirstThenAnonymousAndGoogleSignInAndTheUserIsSynced() throws Exception {
        host = Host.home("");
        FragmentActivity home = (FragmentActivity) host.current();
        ShadowActivity shadowHome = shadowOf(home);

        // Anonymous: the sheet closes with the Firebase anonymous user as the app's user.
        Calls calls = new Calls();
        showSheet(home, calls);
        host.report("login sheet");
        host.perform("tap:Continue without an account");
        host.settle(1000);
        // Continuing anonymously produces exactly one callback, count:2, with no path or flag.
        assertEquals(List.of("count:2"), calls.seen);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("user_login"));
        FirebaseUser anonymous = FirebaseAuth.getInstance().getCurrentUser();
        assertTrue(anonymous.isAnonymous());
        assertEquals(anonymous.getUid(), UserCenter.getInstance().getUserId());
        // The app user takes the anonymous uid but stays NOT_LOGIN.
        assertEquals(UserCenter.LoginState.NOT_LOGIN, UserCenter.getInstance().getLoginState());

        // The agreement unticked: Google sign-in does not start.
        calls = new Calls();
        showSheet(home, calls);
        // The first tap on check_box unticks the agreement, so the Google tap only shows the toast
        // and starts no picker.
        host.perform("tapid:check_box");
        host.perform("tap:Continue with Google");
        host.settle(500);
        assertEquals("Please accept the agreement first", ShadowToast.getTextOfLatestToast());
        assertNull(signInRequest(shadowHome));

        // Ticked: the stand-in account picker answers with its test account, which is linked to the user.
        host.perform("tapid:check_box");
        host.perform("tap:Continue with Google");
        host.settle(500);
        ShadowActivity.IntentForResult request = signInRequest(shadowHome);
        assertNotNull("Google sign-in starts", request);
        // Android hands the picker's result back to the sheet (Host follows activities, not results).
        ActivityController<SignInHubActivity> picker = Robolectric.buildActivity(SignInHubActivity.class, request.intent).setup();
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        Intent account = shadowOf(picker.get()).getResultIntent();
        picker.destroy();
        shadowHome.receiveResult(request.intent, Activity.RESULT_OK, account);

        JsonObject synced = null;
        // Polls up to 150 × 100 ms for the server record under the anonymous uid to carry the name
        // "Test User". Linking keeps that uid, so the record is looked up by it.
        for (int i = 0; i < 150 && (synced == null || !synced.has("name") || !"Test User".equals(synced.get("name").getAsString())); i++) {
            host.settle(100);
            synced = serverUser(anonymous.getUid());
        }
        host.report("after Google sign-in");
        // The Google path must report flag:true and the UPDATE_USER_INFO path.
        assertTrue(calls.seen.toString(), calls.seen.contains("flag:true"));
        assertTrue(calls.seen.toString(), calls.seen.contains("path:UPDATE_USER_INFO"));
        assertNull(home.getSupportFragmentManager().findFragmentByTag("user_login"));
        FirebaseUser linked = FirebaseAuth.getInstance().getCurrentUser();
        // After linking, the uid matches the anonymous user's, the user is no longer anonymous,
        // and the state is LOGIN_NORMAL.
        assertEquals("the test account is linked to the same user", anonymous.getUid(), linked.getUid());
        assertFalse(linked.isAnonymous());
        assertEquals(UserCenter.LoginState.LOGIN_NORMAL, UserCenter.getInstance().getLoginState());
        assertEquals("Test User", UserCenter.getInstance().getCurrentUser().getName());
        assertNotNull("the signed-in user reaches the server", synced);
        assertEquals("Test User", synced.get("name").getAsString());
    }
}
