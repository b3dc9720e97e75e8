package com.calrolin.derivative.webview;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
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
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app web page. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Set by open and read by close, so each test's activity is torn down after it.
     */
    private ActivityController<WebViewActivity> controller;

    @After
    public void close() {
        // Null when a test never called open; the calls run the rest of the lifecycle in order.
        if (controller != null) controller.pause().stop().destroy();
    }

    private WebViewActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        // Left out for a null url, which is how withoutAPageItCloses starts the activity with no
        // page.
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
        // Exactly one child: the WebView the activity puts into the container.
        assertEquals(1, container.getChildCount());
        WebView web = (WebView) container.getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
    }

    /** A link with the intent: scheme opens what its intent names, as a browsable link. */
    @Test
    public void anIntentLinkOpensTheIntentItCarries() throws Exception {
        File page = new File(RuntimeEnvironment.getApplication().getFilesDir(), "help.html");
        Files.write(page.toPath(), "<html><body>Help</body></html>".getBytes(StandardCharsets.UTF_8));
        WebViewActivity activity = open("file://" + page.getAbsolutePath());
        WebView web = (WebView) ((FrameLayout) activity.findViewById(R.id.web_container)).getChildAt(0);
        Uri link = Uri.parse("intent://send?text=hi#Intent;scheme=whatsapp;package=com.whatsapp;end");
        WebResourceRequest tap = new WebResourceRequest() {
            public Uri getUrl() { return link; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };

        // True means the client took the link itself instead of letting the WebView load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tap));

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("whatsapp://send?text=hi", opened.getDataString());
        assertEquals("com.whatsapp", opened.getPackage());
        assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void withoutAPageItCloses() {
        assertTrue(open(null).isFinishing());
    }
}
