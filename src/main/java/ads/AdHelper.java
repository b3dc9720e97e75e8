/*
 * Static helpers for the ad layer. They release an ad wrapper's SDK object and its cache entry,
 * check a cached ad's age, strip a "#" suffix from ad unit ids, and classify ad infos and list
 * view types. Only isAdType keeps state: it builds a set of view-type hash codes on its first call
 * and reuses it after that. destroyAd and isInterstitial swallow every exception, so callers never
 * get an error from them.
 */
package ads;

import app.ad.AdCache;
import app.ad.AdInfo;
import app.ad.AdProvider;
import app.ad.AdType;
import app.ad.AdWrapper;
import app.ad.BannerSize;
import app.ad.NativeStyle;
import text.StringUtils;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;

import admanager.AdManager;

import java.util.HashSet;
import java.util.Set;

public class AdHelper {

    /**
     * Hash codes of every provider render-type string, built lazily by isAdType. It is volatile,
     * so a thread that reads it as non-null also sees the finished set.
     */
    private static volatile Set<Integer> adViewTypes;

    /**
     * Destroys the wrapped object when it is one of the five recognized banner or native classes.
     * It then removes the cache entry under the ad info's pid, even when the data was of some
     * other class. A null wrapper or null data does nothing.
     */
    public static void destroyAd(AdWrapper adWrapper) {
        try {
            if (adWrapper != null && adWrapper.getData() != null) {
                if (adWrapper.getData() instanceof AdView) {
                    AdView adView = (AdView) adWrapper.getData();
                    adView.destroy();
                } else if (adWrapper.getData() instanceof NativeAd) {
                    NativeAd nativeAd = (NativeAd) adWrapper.getData();
                    nativeAd.destroy();
                } else if (adWrapper.getData() instanceof com.facebook.ads.AdView) {
                    com.facebook.ads.AdView adView = (com.facebook.ads.AdView) adWrapper.getData();
                    adView.destroy();
                } else if (adWrapper.getData() instanceof com.facebook.ads.NativeAd) {
                    com.facebook.ads.NativeAd nativeAd = (com.facebook.ads.NativeAd) adWrapper.getData();
                    nativeAd.destroy();
                } else if (adWrapper.getData() instanceof PAGBannerAd) {
                    PAGBannerAd banner = (PAGBannerAd) adWrapper.getData();
                    banner.destroy();
                }
                if (adWrapper.getAdInfo() != null && adWrapper.getAdInfo().getPid() != null) {
                    String pid = adWrapper.getAdInfo().getPid();
                    AdManager.getInstance().removeCache(pid);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * is near expired
     */
    public static boolean isNearExpiry(AdCache cache, long diff) {
        // An absent cache, wrapper or ad object counts as not near expiry, so callers get false
        // instead of an exception.
        if (cache == null
                || cache.getAdWrapper() == null
                || cache.getAdWrapper().getData() == null) {
            return false;
        }
        // A threshold of zero or less marks every present ad as near expiry.
        if (diff <= 0) {
            return true;
        }
        long intervalTimeStamp = cache.getStoreTime() - System.currentTimeMillis();
        return intervalTimeStamp < diff;
    }

    /**
     * Trim the trailing "#xxx" part from the given ad unit id.
     *
     * @param adId original ad unit id
     * @return pure ad unit id
     */
    public static String trimHashSuffix(String adId) {
        // Keeps only the text before the first '#': "unit#2" gives "unit" and "#x" gives "". Null
        // or empty input is returned unchanged. KeyTag.toString builds ids in this "key#tag" form.
        if (!StringUtils.isEmpty(adId) && adId.contains("#")) {
            return adId.split("#")[0];
        } else {
            return adId;
        }
    }

    public static boolean isInterstitial(AdWrapper adWrapper) {
        try {
            // A null wrapper or a null ad info throws inside the try, and the method returns
            // false.
            if (adWrapper.getAdInfo().getType() == AdType.INTERSTITIAL) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * True when the view type is that of an ad item, which is the hashCode of an AdInfo render
     * type such as "A:B_SB" or "MX:N_I".
     */
    public static boolean isAdType(int viewType) {
        Set<Integer> types = adViewTypes;
        // On first use, two racing threads each build an equal set, and whichever assignment lands
        // last is kept; a reader never sees a partly filled set.
        if (types == null) {
            types = new HashSet<>();
            for (AdProvider provider : AdProvider.values()) {
                // For each provider, codes are added for "code:B_<size>", "code:N_<style>" and
                // "code:<type>". Only the hashCode is stored, so a match is by hash, not by
                // string.
                String prefix = provider.getCode() + ":";
                for (BannerSize size : BannerSize.values()) {
                    types.add((prefix + "B_" + size.getCode()).hashCode());
                }
                for (NativeStyle style : NativeStyle.values()) {
                    types.add((prefix + "N_" + style.getCode()).hashCode());
                }
                for (AdType type : AdType.values()) {
                    types.add((prefix + type.getCode()).hashCode());
                }
            }
            adViewTypes = types;
        }
        return types.contains(viewType);
    }

    /**
     * An AdInfo that is missing, was not parsed from a valid id list, or is switched off in the
     * config never gets an ad.
     */
    public static boolean isBlocked(AdInfo info) {
        return info == null || !info.isValid() || !info.isEnable();
    }
}
