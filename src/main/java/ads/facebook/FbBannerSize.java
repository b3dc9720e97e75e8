/*
 * Translates the inherited bannerSize into the ads SDK's AdSize; for example, LARGE_BANNER gives
 * BANNER_HEIGHT_90.
 */
package ads.facebook;

import app.ad.AdInfo;

import com.facebook.ads.AdSize;

public class FbBannerSize extends AdInfo {

    public AdSize getAdSize() {
        switch (bannerSize) {
            // Any size not listed falls through to the 50-high banner.
            default:
            case BANNER:
                return AdSize.BANNER_HEIGHT_50;
            case LARGE_BANNER:
                return AdSize.BANNER_HEIGHT_90;
            case MEDIUM_BANNER:
                return AdSize.RECTANGLE_HEIGHT_250;
        }
    }
}
