/*
 * Wraps a copy of an AdInfo for Vungle, converts its banner size to a Vungle ad size, and prints
 * it as pid:adId:weight.
 */
package ads.config;

import androidx.annotation.NonNull;

import com.vungle.warren.AdConfig;

import app.ad.AdInfo;

public class VungleAdConfig extends AdInfo {
    public AdConfig.AdSize toVungleAdSize() {
        // Only MEDIUM_BANNER maps to the MREC size; every other banner size falls through to
        // BANNER.
        switch (bannerSize) {
            case MEDIUM_BANNER:
                return AdConfig.AdSize.VUNGLE_MREC;
        }
        return AdConfig.AdSize.BANNER;
    }

    public VungleAdConfig(AdInfo adInfo) {
        super(adInfo);
    }

    @NonNull
    @Override
    public String toString() {
        return getPid() + ":" + getAdId() + ":" + getWeight();

    }
}
