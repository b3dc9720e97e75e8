// Stand-in for AppLovin MAX (not served by our registries): the placeholder ad the stand-ins
// hand to listeners, naming its unit and format.
package com.applovin.impl.mediation;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;

public class MaxAdImpl implements MaxAd {

    private final String adUnitId;
    private final String format;

    public MaxAdImpl(@NonNull String adUnitId, @NonNull String format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    @NonNull
    @Override
    public String toString() {
        return "MaxAd{adUnitId=" + adUnitId + ", format=" + format + ", network=placeholder}";
    }
}
