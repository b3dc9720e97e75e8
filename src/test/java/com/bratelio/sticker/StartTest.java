package com.bratelio.sticker;

import android.app.Activity;

import com.bratelio.sticker.moudle.main.StyleActivity;
import com.wastickerkit.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
}
