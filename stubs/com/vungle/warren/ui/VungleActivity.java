// Stand-in for Vungle SDK 6 (not served by our registries): the SDK's full-screen activity type.
// Stand-in ads show no activity of their own.
package com.vungle.warren.ui;

import android.app.Activity;

public class VungleActivity extends Activity {
}
