/*
 * Drives the app through Host to check the two pushes it posts on its own, reading them back by id
 * from Robolectric's shadow NotificationManager. Each test does the same steps in order. It sets
 * remote-config system properties before the host starts. It clears the app's stored push state in
 * KeyValueStore so earlier runs don't count, and cancels what is already posted. Then it triggers
 * the push and polls with waitForNotification. Analytics checks snapshot the size of
 * FirebaseAnalytics.loggedEvents() first, so params searches only events logged after it.
 */
package app.fenmenix;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import com.bratelio.sticker.moudle.detail.StylePackDetailsActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.sticker3.StickerPrefs;
import host.Host;
import storage.KeyValueStore;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pushes the app posts itself: the recall push and the WhatsApp-session push. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushNotificationTest {
    /**
     * Notification id the recall push is looked up under; waitForNotification matches ids exactly,
     * so a push posted under any other id reads as absent.
     */
    private static final int RECALL_ID = 1 << 30;
    /**
     * Id the WA-session push is looked up under, both when it appears and when the test checks
     * that it has been removed.
     */
    private static final int WA_ID = 1000;

    private Host host;

    @After
    public void tearDown() {
        if (host != null) host.close();
        // Both properties are cleared so values set by one test don't reach later tests in the
        // same JVM.
        System.clearProperty("stubs.remoteconfig.recall_config");
        System.clearProperty("stubs.remoteconfig.wa_session_push_dismiss");
    }

    /**
     * With recall_config allowing one push a day, the recall job the app starts when it goes to
     * the background (home key) posts the server's first suggested push, beside the keyboard
     * guide; tapping it opens the pack it names. Leaving again on the same active day posts
     * nothing, although the server's list still holds a second push.
     */
    @Test
    public void recallPushShowsTheServersSuggestionUpToTheDailyLimit() throws Exception {
        // A limit of one per day with no delay: the first background press posts a push, the
        // second on the same active day must not. It is set before Host.home so it is in place
        // from the app's start.
        System.setProperty("stubs.remoteconfig.recall_config", "{\"dailyLimit\":1,\"delay\":0}");
        host = Host.home("");
        KeyValueStore store = KeyValueStore.getInstance();
        // The day-keyed counters are named with the app's active-day number, so it is read here to
        // build the same key names.
        int day = StickerPrefs.getActiveDays();
        // Clears the fetch day, the cached list, and this day's count and next index, so the job
        // fetches afresh and counts from zero; a count left at 1 by an earlier run would otherwise
        // block the push.
        for (String key : new String[]{"push_recall_last_fetch_day", "push_recall_cache",
                "push_recall_day" + day + "_count", "push_recall_cache_day" + day + "_next"}) {
            store.remove(key);
        }
        NotificationManager manager = notificationManager();
        // Empties the tray so the keyboard guide and the recall push are known to come from the
        // home press that follows.
        manager.cancelAll();
        host.perform("home");

        // Up to 15 s of polling; the push may only appear after several settle rounds.
        Notification recall = waitForNotification(manager, RECALL_ID, 15000);
        assertNotNull("no recall push", recall);
        assertEquals("Love is in the air", String.valueOf(recall.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Try the Love & Hearts pack", String.valueOf(recall.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(1, store.getInt("push_recall_day" + day + "_count"));
        assertTrue(Host.notifications().toString(), Host.notifications().contains("The sticker keyboard is not active"));

        host.perform("tapnotif:Love is in the air");
        List<String> shown = new ArrayList<>();
        // At most 40 passes of 500 ms settling. Each pass re-reads the visible texts and taps one
        // Skip or keyboard-enable step if it is shown. The loop stops once the pack page is
        // current and shows the pack's name.
        for (int i = 0; i < 40 && !(host.current() instanceof StylePackDetailsActivity && shown.contains("Love & Hearts")); i++) {
            host.settle(500);
            shown.clear();
            Host.texts(host.top(), shown);
            for (String step : new String[]{"Skip", "Enable the sticker keyboard"}) {
                if (shown.contains(step)) {
                    host.perform("tap:" + step);
                    break;
                }
            }
        }
        assertTrue(String.valueOf(host.current()), host.current() instanceof StylePackDetailsActivity);
        assertTrue(shown.toString(), host.report("recall pack").contains("Love & Hearts"));

        // A second background press on the same active day. With the count already at dailyLimit
        // 1, no recall push should follow, so a shorter 3 s wait is enough to see none arrive.
        manager.cancelAll();
        host.perform("home");
        assertNull("a second recall push on the same day", waitForNotification(manager, RECALL_ID, 3000));
    }

    /**
     * The WhatsApp-session push shows the first message of the server's list, opens the splash
     * with its deep link and label, and is taken away after wa_session_push_dismiss seconds.
     */
    @Test
    public void waSessionPushShowsTheServersMessageAndIsDismissedAfterItsTime() throws Exception {
        // A dismiss time of 2 s, short enough for settle(2500) below to outlast it.
        System.setProperty("stubs.remoteconfig.wa_session_push_dismiss", "2");
        host = Host.home("");
        // Removing the stored messages and the last index makes the push start from the first
        // message of the server's list.
        KeyValueStore.getInstance().remove("wa_push_messages");
        KeyValueStore.getInstance().remove("wa_push_messages_last_index");
        NotificationManager manager = notificationManager();
        manager.cancelAll();
        int before = FirebaseAnalytics.loggedEvents().size();

        NotificationHelper.sendNotification(RuntimeEnvironment.getApplication());
        Notification push = waitForNotification(manager, WA_ID, 15000);
        assertNotNull("no WA session push", push);
        assertEquals("New stickers today", String.valueOf(push.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Fresh cats just landed", String.valueOf(push.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The shadow keeps the intent the PendingIntent wraps, so its extras can be read without
        // firing it.
        PendingIntent open = push.contentIntent;
        assertEquals("http://shortlink.example/p/pack_cats", shadowOf(open).getSavedIntent().getStringExtra("deep_link"));
        assertEquals("cats", shadowOf(open).getSavedIntent().getStringExtra("label"));
        // The Show event's portal matches the label extra, tying the event to the same message.
        assertEquals("cats", params(before, "WA_Session_Push_Show").getString("portal"));

        // 2.5 s of settling against a 2 s dismiss time; the notification should be cancelled
        // within that window.
        host.settle(2500);
        assertNull("the push outlived its time", shadowOf(manager).getNotification(WA_ID));
        assertNotNull(params(before, "WA_Session_Push_Dismiss"));
    }

    private static NotificationManager notificationManager() {
        Application app = RuntimeEnvironment.getApplication();
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Polls the shadow manager until the id appears or millis of wall-clock time pass, and returns
     * null on timeout so callers can also assert absence. Each round runs the host for 100 ms and
     * sleeps 50 ms so background work can post.
     */
    private Notification waitForNotification(NotificationManager manager, int id, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Notification n = shadowOf(manager).getNotification(id);
            if (n != null) return n;
            host.settle(100);
            Thread.sleep(50);
        }
        return null;
    }

    /** The parameters of the first event of that name logged since index from, or null. */
    private static Bundle params(int from, String name) {
        // Scans from index from to the end in logged order and returns the first match; events
        // logged before the snapshot are never returned.
        java.util.List<FirebaseAnalytics.Event> events = FirebaseAnalytics.loggedEvents();
        for (FirebaseAnalytics.Event e : events.subList(from, events.size())) {
            if (e.name.equals(name)) return e.params;
        }
        return null;
    }
}
