// Stand-in for Google Mobile Ads (not served by our registries): the value of a paid event.
// Stand-in ads earn nothing, so no instance is made.
package com.google.android.gms.ads;

public final class AdValue {

    private AdValue() {
    }
}
