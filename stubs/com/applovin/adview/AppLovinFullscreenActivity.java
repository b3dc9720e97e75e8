// Stand-in for AppLovin MAX (not served by our registries): the SDK's full-screen activity
// type. Stand-in ads show the test ad screen stubs.ads.TestAdActivity instead.
package com.applovin.adview;

import android.app.Activity;

public class AppLovinFullscreenActivity extends Activity {
}
