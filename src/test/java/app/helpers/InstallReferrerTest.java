/*
 * Checks the app's install-referrer handling against a fake Play Store built from Robolectric's
 * package-manager and bind-service shadows. playStoreAnswering installs a package that offers the
 * referrer service and binds its component to a stub. The stub returns a fixed referrer and counts
 * how often it is asked. The first test starts the app twice and compares that count across the
 * starts, and also reads the stored value and the Base_Referrer event. The second test calls the
 * parser directly on an encoded string.
 */
package app.helpers;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import host.Host;
import storage.KeyValueStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Install attribution through the Play Install Referrer library. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstallReferrerTest {
    /**
     * Referrer in query-string form; utm_source and utm_campaign are expected back as separate
     * event parameters.
     */
    private static final String REFERRER = "utm_source=google-play&utm_medium=organic&utm_campaign=stickers";

    private Host host;

    @After
    public void tearDown() {
        if (host != null) host.close();
    }

    /**
     * The splash asks Play for the install referrer on the first start, stores it and logs
     * Base_Referrer with its parameters; a later start answers from the stored value without
     * asking Play again.
     */
    @Test
    public void installReferrerIsReadOnceFromPlayAndThenFromTheStore() throws Exception {
        // Removing the stored referrer makes the first start look like a fresh install that has to
        // ask Play.
        KeyValueStore.getInstance().remove("install_referrer");
        AtomicInteger asked = playStoreAnswering(REFERRER);
        int before = FirebaseAnalytics.loggedEvents().size();

        host = Host.home("");
        // Call count after the first start, kept to prove the second start adds none; the check is
        // only at least one, so repeated asks during the first start are allowed.
        int once = asked.get();
        assertTrue("Play was not asked", once >= 1);
        assertEquals(REFERRER, KeyValueStore.getInstance().getString("install_referrer"));
        Bundle referrer = null;
        java.util.List<FirebaseAnalytics.Event> events = FirebaseAnalytics.loggedEvents();
        // There is no break, so the last Base_Referrer logged since the snapshot is the one
        // checked.
        for (FirebaseAnalytics.Event e : events.subList(before, events.size())) {
            if (e.name.equals("Base_Referrer")) referrer = e.params;
        }
        assertNotNull("no Base_Referrer event", referrer);
        assertEquals("google-play", referrer.getString("utm_source"));
        assertEquals("stickers", referrer.getString("utm_campaign"));
        host.close();

        // A second start on a new Host without Host.home. The store still holds the referrer, so
        // the count must not rise during 3 s of settling.
        host = new Host();
        host.start("");
        host.settle(3000);
        assertEquals("Play was asked again", once, asked.get());
    }

    /** A parameter without a value does not cost the parameters after it. */
    @Test
    public void referrerParametersAfterOneWithoutValueAreKept() {
        // Percent-encoded: decoded, it reads utm_source=fb, then gclid with no '=', then
        // utm_content holding a small JSON object. The asserts show the pair after gclid survives,
        // with its value decoded.
        Map<String, String> params = InstallReferrerHelper.parseReferrerParams(
                "utm_source%3Dfb%26gclid%26utm_content%3D%7B%22a%22%3A1%7D");
        assertEquals("fb", params.get("utm_source"));
        assertEquals("{\"a\":1}", params.get("utm_content"));
    }

    /** Installs a Play Store whose install-referrer service answers with the given referrer; returns how often it was asked. */
    private static AtomicInteger playStoreAnswering(String referrer) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        play.versionCode = 80837300;
        play.applicationInfo = new ApplicationInfo();
        play.applicationInfo.packageName = play.packageName;
        pm.installPackage(play);
        // A component plus an intent filter for the bind action, so the package manager resolves
        // the referrer service to this package.
        ComponentName service = new ComponentName(play.packageName,
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // An AtomicInteger because the count is written inside the binder callback and read by the
        // test.
        AtomicInteger asked = new AtomicInteger();
        // Binding to that component hands the app this stub. Its c method counts each call and
        // answers with the referrer and with click and install timestamps of 1 and 2.
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                asked.incrementAndGet();
                Bundle answer = new Bundle();
                answer.putString("install_referrer", referrer);
                answer.putLong("referrer_click_timestamp_seconds", 1L);
                answer.putLong("install_begin_timestamp_seconds", 2L);
                return answer;
            }
        });
        return asked;
    }
}
