// Stand-in for Google Mobile Ads (not served by our registries): native ad options. They are
// accepted and change nothing: placeholder ads have no images and no AdChoices icon.
package com.google.android.gms.ads.nativead;

import androidx.annotation.NonNull;

public final class NativeAdOptions {

    public static final int ADCHOICES_TOP_LEFT = 0;
    public static final int ADCHOICES_TOP_RIGHT = 1;
    public static final int ADCHOICES_BOTTOM_RIGHT = 2;
    public static final int ADCHOICES_BOTTOM_LEFT = 3;

    private NativeAdOptions() {
    }

    public static final class Builder {

        @NonNull
        public Builder setRequestMultipleImages(boolean requestMultipleImages) {
            return this;
        }

        @NonNull
        public Builder setReturnUrlsForImageAssets(boolean returnUrls) {
            return this;
        }

        @NonNull
        public Builder setAdChoicesPlacement(int placement) {
            return this;
        }

        @NonNull
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
