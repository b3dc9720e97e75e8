// Stand-in for AppLovin MAX (not served by our registries): the SDK's full-screen activity
// type. Stand-in ads show the test ad screen com.google.android.gms.ads.AdActivity instead.
package com.applovin.adview;

import android.app.Activity;

public class AppLovinFullscreenActivity extends Activity {
}
