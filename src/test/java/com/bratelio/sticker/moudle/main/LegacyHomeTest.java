package com.bratelio.sticker.moudle.main;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import host.Host;

import com.wastickerkit.keyboard.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The legacy home. The splash opens it only while AppFlags.STYLE is off, and this build
 * is STYLE, so the test hands it the deep link as the splash would (the "deep_link" extra).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LegacyHomeTest {

    private Host host;

    @After
    public void tearDown() {
        if (host != null) host.close();
    }

    @Test
    public void packLinkOpensTheLegacyHomeOnItsPackTab() throws Exception {
        host = Host.home("");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("deep_link", Uri.parse("https://apphome.example/m/pack"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RuntimeEnvironment.getApplication().startActivity(intent);
        host.settle(4000);
        assertEquals(MainActivity.class, host.current().getClass());
        List<String> shown = host.report("legacy home");
        assertTrue(shown.toString(), shown.containsAll(List.of("Home", "Stickers")));
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.pack_list_content).getVisibility());
    }
}
