// Stand-in for Google Mobile Ads (not served by our registries): the SDK's full-screen activity
// type, which all the full-screen ad stand-ins show (Google Mobile Ads app-open, interstitial,
// rewarded and rewarded interstitial ads, AppLovin MAX app-open, interstitial and rewarded ads, the
// Pangle app-open ad): a plain full-screen activity labelled "Test ad". It tells its ad that it is
// shown when it is created, and that it is closed when it finishes (back, "Close", or the app's
// own finish when the user leaves).
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class AdActivity extends Activity {

    /** What the ad that shows this screen runs. */
    public interface Listener {
        void onShown();

        void onClosed();
    }

    private static final String EXTRA_ID = "stubs.ads.id";
    private static final String EXTRA_FORMAT = "stubs.ads.format";
    private static final Map<Integer, Listener> WAITING = new HashMap<>();
    private static int lastId;

    private Listener listener;

    /** Shows the test ad screen of an ad of this format (as its label says) over context. */
    public static void show(Context context, String format, Listener listener) {
        int id;
        synchronized (WAITING) {
            id = ++lastId;
            WAITING.put(id, listener);
        }
        Intent intent = new Intent(context, AdActivity.class).putExtra(EXTRA_ID, id).putExtra(EXTRA_FORMAT, format);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (WAITING) {
            listener = WAITING.remove(getIntent().getIntExtra(EXTRA_ID, 0));
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.LTGRAY);
        TextView label = new TextView(this);
        label.setText("Test ad");
        label.setTextSize(28);
        label.setTextColor(Color.BLACK);
        label.setGravity(Gravity.CENTER);
        layout.addView(label);
        TextView format = new TextView(this);
        format.setText(getIntent().getStringExtra(EXTRA_FORMAT));
        format.setTextColor(Color.DKGRAY);
        format.setGravity(Gravity.CENTER);
        layout.addView(format);
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        layout.addView(close);
        setContentView(layout);
        if (listener != null) {
            listener.onShown();
        }
    }

    /** Back closes the ad, as on a phone (Robolectric's own back only marks the screen finishing). */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        Listener l = listener;
        listener = null;
        if (l != null) {
            l.onClosed();
        }
    }

    /**
     * Shows a stand-in full-screen ad of this format: an ad already shown fails (code 1); else the
     * test ad screen runs showed and impression when it opens, and on close the reward (when given),
     * then dismissed.
     */
    public static void show(Activity activity, String format, boolean alreadyShown,
                            FullScreenContentCallback cb, Runnable reward) {
        if (alreadyShown) {
            if (cb != null) {
                cb.onAdFailedToShowFullScreenContent(
                        new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
            }
            return;
        }
        show(activity, format, new Listener() {
            @Override
            public void onShown() {
                if (cb != null) {
                    cb.onAdShowedFullScreenContent();
                    cb.onAdImpression();
                }
            }

            @Override
            public void onClosed() {
                if (reward != null) {
                    reward.run();
                }
                if (cb != null) {
                    cb.onAdDismissedFullScreenContent();
                }
            }
        });
    }
}
