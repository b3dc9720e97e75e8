// Stand-in for Pangle (not served by our registries): the SDK's rewarded video activity
// type. Stand-in ads show no activity of their own.
package com.bytedance.sdk.openadsdk.activity;

import android.app.Activity;

public class TTRewardExpressVideoActivity extends Activity {
}
