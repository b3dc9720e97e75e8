package admob;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import app.ad.AdInfo;

/**
 * An AdInfo served by Google AdMob (provider code "A").
 */
public class AdmobAdInfo extends AdInfo {

    public AdmobAdInfo(AdInfo info) {
        super(info);
    }

    /**
     * Sizes without a fixed AdMob counterpart (smart, inline, collapsible, native banner) use the
     * standard 320x50 banner.
     */
    public AdSize getAdSize() {
        switch (bannerSize) {
            case LARGE_BANNER:
                return AdSize.LARGE_BANNER;
            case MEDIUM_BANNER:
                return AdSize.MEDIUM_RECTANGLE;
            default:
                return AdSize.BANNER;
        }
    }

    public int getAdChoicesPlacement() {
        return NativeAdOptions.ADCHOICES_TOP_RIGHT;
    }
}
