/*
 * Drives a Host opened with Host.home and a tap on Search, then lets it settle. It then checks
 * FirebaseAnalytics.loggedEvents for the session-start, home-open and search events, and for the
 * search event's portal parameter.
 */
package analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The screens' events go through the Analytics facade to Firebase Analytics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnalyticsEventsTest {
    private Host host;

    @After
    public void tearDown() {
        // The null check covers a test that fails before Host.home returns.
        if (host != null) host.close();
    }

    /** A cold start to the home and a tap on its Search tab log their events, with parameters. */
    @Test
    public void startAndHomeEventsReachFirebaseWithTheirParameters() throws Exception {
        // Events logged before this point, for example by earlier tests, are excluded by slicing
        // from this index.
        int before = FirebaseAnalytics.loggedEvents().size();
        host = Host.home("");
        host.perform("tap:Search");
        host.settle(1000);
        List<FirebaseAnalytics.Event> events = FirebaseAnalytics.loggedEvents();
        events = events.subList(before, events.size());
        List<String> names = new ArrayList<>();
        Bundle search = null;
        for (FirebaseAnalytics.Event e : events) {
            names.add(e.name);
            // If Main_Search is logged more than once, the last event's parameters are kept.
            if (e.name.equals("Main_Search")) search = e.params;
        }
        // The names list is the failure message, so a failed assertion shows every event that was
        // logged.
        assertTrue(names.toString(), names.contains("App_Session_Start"));
        assertTrue(names.toString(), names.contains("Main_Open"));
        assertNotNull(names.toString(), search);
        assertEquals("Main", search.getString("portal"));
    }
}
