// Stand-in for Google Mobile Ads (not served by our registries): the SDK's full-screen activity
// type. Stand-in ads show the test ad screen stubs.ads.TestAdActivity instead.
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
