// Stand-in for AppLovin MAX (not served by our registries): a loaded ad (see MaxAdImpl).
package com.applovin.mediation;

public interface MaxAd {
}
