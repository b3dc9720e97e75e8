// Stand-in for Meta Audience Network (not served by our registries): what native and native banner
// ads share. Nothing in the app loads Audience Network ads, so there are no assets: texts are
// null, there is no call to action, and registering views for interaction does nothing.
package com.facebook.ads;

import androidx.annotation.Nullable;

public abstract class NativeAdBase {

    @Nullable
    public String getAdvertiserName() {
        return null;
    }

    @Nullable
    public String getAdSocialContext() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    @Nullable
    public String getAdCallToAction() {
        return null;
    }

    @Nullable
    public String getSponsoredTranslation() {
        return null;
    }

    public void unregisterView() {
    }

    public void destroy() {
    }
}
