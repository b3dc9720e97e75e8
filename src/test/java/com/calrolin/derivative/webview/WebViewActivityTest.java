package com.calrolin.derivative.webview;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.wastickerkit.keyboard.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app web page. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private ActivityController<WebViewActivity> controller;

    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private WebViewActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        if (url != null) intent.putExtra("URL_KEY", url);
        controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void loadsTheLocalPageItIsGiven() throws Exception {
        File page = new File(RuntimeEnvironment.getApplication().getFilesDir(), "help.html");
        Files.write(page.toPath(), "<html><title>Help</title><body>Help</body></html>".getBytes(StandardCharsets.UTF_8));
        String url = "file://" + page.getAbsolutePath();

        WebViewActivity activity = open(url);

        FrameLayout container = activity.findViewById(R.id.web_container);
        assertEquals(1, container.getChildCount());
        WebView web = (WebView) container.getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutAPageItCloses() {
        assertTrue(open(null).isFinishing());
    }
}
