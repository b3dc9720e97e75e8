// Stand-in for Meta Audience Network (not served by our registries): the SDK's full-screen activity
// type. Stand-in ads show no activity of their own.
package com.facebook.ads;

import android.app.Activity;

public class AudienceNetworkActivity extends Activity {
}
