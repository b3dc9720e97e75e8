package com.bratelio.sticker;

import android.app.Activity;

import com.bratelio.sticker.moudle.main.StyleActivity;
import com.wastickerkit.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /** A first launch: splash, keyboard intro skipped, notification pre-prompt put off, Style home. */
    @Test
    public void firstLaunchReachesStyleHomeWithItsTabs() throws Exception {
        Host host = new Host();
        host.start("");
        host.settle(3000);
        assertTrue(host.report("start").contains("Enable the sticker keyboard"));
        for (String step : new String[]{"tap:Enable the sticker keyboard", "tap:Skip", "tap:Skip", "tap:Later"}) {
            waitFor(host, step.substring(4));
            host.perform(step);
            host.settle(3000);
        }
        Activity home = host.current();
        assertEquals(StyleActivity.class, home.getClass());
        assertNotNull(home.findViewById(R.id.style_content));
        assertNotNull(home.findViewById(R.id.search_content));
        assertNotNull(home.findViewById(R.id.group_content));
        assertTrue(host.report("home").contains("Love & Hearts"));
    }

    /**
     * With the API host answering nothing, the Style home's pack list takes its failed-refresh path
     * (cached or bundled packs, here none, and the end-of-list footer) instead of the server's packs.
     */
    @Test
    public void serverFailureLeavesThePackListOnItsFallback() throws Exception {
        String apis = System.getProperty("stubs.remoteconfig.http_apis");
        int closed;
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        System.setProperty("stubs.remoteconfig.http_apis",
                "{\"host\":\"http://127.0.0.1:" + closed + "\",\"version\":\"v1\",\"timeout\":2000}");
        // An earlier test's home, never destroyed in this JVM, would still mark the main screen as active.
        db.AppContext.remove("main_actived");
        // Notifications already allowed, so no pre-prompt comes between the intro and the home.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        try {
            Host host = new Host();
            host.start("");
            host.settle(3000);
            for (String step : new String[]{"tap:Enable the sticker keyboard", "tap:Skip", "tap:Skip"}) {
                waitFor(host, step.substring(4));
                host.perform(step);
                host.settle(3000);
            }
            for (int i = 0; i < 20 && (host.current() == null || host.current().getClass() != StyleActivity.class); i++) host.settle(500);
            assertEquals(StyleActivity.class, host.current().getClass());
            host.settle(3000);
            java.util.List<String> offline = host.report("home-offline");
            assertTrue(offline.toString(), offline.contains("More stickers"));
            assertTrue(offline.toString(), !offline.contains("Love & Hearts"));
        } finally {
            System.setProperty("stubs.remoteconfig.http_apis", apis);
        }
    }

    /** Settles (at most 10 s of app time) until the top window shows text. */
    private static void waitFor(Host host, String text) throws InterruptedException {
        for (int i = 0; i < 20 && !shows(host.top(), text); i++) host.settle(500);
    }

    private static boolean shows(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return true;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (shows(g.getChildAt(i), text)) return true;
        }
        return false;
    }
}
