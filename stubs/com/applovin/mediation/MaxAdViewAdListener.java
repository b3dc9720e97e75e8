// Stand-in for AppLovin MAX (not served by our registries): banner events.
package com.applovin.mediation;

import androidx.annotation.NonNull;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(@NonNull MaxAd ad);

    void onAdCollapsed(@NonNull MaxAd ad);
}
