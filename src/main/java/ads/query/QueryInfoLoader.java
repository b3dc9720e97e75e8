/*
 * Generates Google Mobile Ads query info (signals) for an ad unit and ad kind. loadQueryInfo
 * builds a request from the injected AdRequestProvider and converts the AdKind to an AdFormat. It
 * then hands results to a QueryInfoCallbackAdapter, which wraps both the a_2 listener and the
 * AdLoadCallback in a CallbackWrapper. The default-unit variant only looks up the unit id and then
 * takes the same path.
 */
package ads.query;

import android.content.Context;

import adformat.AdKind;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;

import com.unity3d.scar.adapter.common.a_2;

import signals.AdLoadCallback;
import signals.BaseQueryInfoLoader;
import signals.CallbackWrapper;

import adrequest.AdRequestProvider;

public class QueryInfoLoader extends BaseQueryInfoLoader {
    private AdRequestProvider adRequestProvider;

    public QueryInfoLoader(AdRequestProvider adRequestProvider) {
        this.adRequestProvider = adRequestProvider;
    }


    /**
     * Only BANNER, INTERSTITIAL and REWARDED map to a concrete format; any other kind yields
     * AdFormat.UNKNOWN, which is still passed to generate.
     */
    public AdFormat toAdFormat(AdKind adKind) {
        switch (adKind) {
            case BANNER:
                return AdFormat.BANNER;
            case INTERSTITIAL:
                return AdFormat.INTERSTITIAL;
            case REWARDED:
                return AdFormat.REWARDED;
            default:
                return AdFormat.UNKNOWN;

        }
    }

    @Override
    public void loadQueryInfo(Context context, String adUnitId, AdKind adKind, a_2 unityAdLoaderListener, AdLoadCallback callback) {
        AdRequest adRequest = adRequestProvider.createRequest();
        QueryInfoCallbackAdapter queryInfoCallback = new QueryInfoCallbackAdapter(adUnitId, new CallbackWrapper<>(unityAdLoaderListener, callback));
        QueryInfo.generate(context, toAdFormat(adKind), adRequest, queryInfoCallback);
    }

    @Override
    public void loadQueryInfoWithDefaultUnit(Context context, AdKind adKind, a_2 unityAdLoaderListener, AdLoadCallback callback) {
        // Uses the base class's default unit id for this kind, so the adapter reports that id on
        // success.
        loadQueryInfo(context, getDefaultUnitId(adKind), adKind, unityAdLoaderListener, callback);

    }
}
