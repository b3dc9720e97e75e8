// Stand-in for Mintegral (not served by our registries): the SDK's rewarded video activity
// type. Stand-in ads show no activity of their own.
package com.mbridge.msdk.reward.player;

import android.app.Activity;

public class MBRewardVideoActivity extends Activity {
}
