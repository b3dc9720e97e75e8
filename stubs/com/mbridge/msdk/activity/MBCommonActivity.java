// Stand-in for Mintegral (not served by our registries): the SDK's common activity type.
// Stand-in ads show no activity of their own.
package com.mbridge.msdk.activity;

import android.app.Activity;

public class MBCommonActivity extends Activity {
}
