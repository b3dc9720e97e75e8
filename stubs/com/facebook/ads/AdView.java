// Stand-in for Meta Audience Network (not served by our registries): a banner view. Nothing in the
// app loads Audience Network ads, so it never holds an ad; destroy empties it.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

public class AdView extends RelativeLayout {

    public AdView(@NonNull Context context, @NonNull String placementId, @NonNull AdSize adSize) {
        super(context);
    }

    public void destroy() {
        removeAllViews();
    }
}
