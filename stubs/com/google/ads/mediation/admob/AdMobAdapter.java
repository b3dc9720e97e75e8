// Stand-in for Google Mobile Ads (not served by our registries): the AdMob adapter class, named
// as the key of network extras (which the stand-in ignores).
package com.google.ads.mediation.admob;

public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
