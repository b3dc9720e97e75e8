// Stand-in for Vungle SDK 6 (not served by our registries): a banner view. Nothing in the app
// loads Vungle ads, so none is ever made.
package com.vungle.warren;

import android.content.Context;
import android.widget.RelativeLayout;

public class VungleBanner extends RelativeLayout {

    VungleBanner(Context context) {
        super(context);
    }
}
