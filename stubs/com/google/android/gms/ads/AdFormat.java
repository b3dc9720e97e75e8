// Stand-in for Google Mobile Ads (not served by our registries): ad formats for query info.
package com.google.android.gms.ads;

public enum AdFormat {
    BANNER,
    INTERSTITIAL,
    REWARDED,
    UNKNOWN
}
