// Stand-in for Meta Audience Network (not served by our registries): a full-screen ad. Nothing in the
// app loads Audience Network ads, so it is never loaded and show does nothing.
package com.facebook.ads;

public class RewardedVideoAd {

    private boolean destroyed;

    public boolean isAdLoaded() {
        return false;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
        destroyed = true;
    }
}
