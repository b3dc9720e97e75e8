// Stand-in for Pangle (not served by our registries): a banner ad. Nothing in the app loads
// Pangle ads, so there is only destroy, which has nothing to release.
package com.bytedance.sdk.openadsdk.api.banner;

public class PAGBannerAd {

    public void destroy() {
    }
}
