/*
 * Produces Google Mobile Ads query-info signals for a SCAR signal request. generateSignal builds
 * an empty AdRequest, maps the AdType to an AdFormat and calls QueryInfo.generate. The result
 * arrives in a QueryInfoCallback, which forwards it, tagged with the ad unit id, to a
 * SignalCallbackAdapter. That adapter combines the caller's listeners with the SignalCallback
 * given to the constructor. A request without a placement id is not attempted and is reported as
 * an error instead.
 */
package gma.query;

import android.content.Context;

import scar.format.AdType;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.a_2;

import scar.signal.SignalCallback;
import scar.signal.SignalCallbackAdapter;
import scar.signal.SignalErrorListener;
import scar.signal.SignalProvider;

public class GmaSignalProvider extends SignalProvider {

    /**
     * Shared by every generateSignal call on this instance.
     */
    private SignalCallback<QueryInfo> signalCallback;

    public GmaSignalProvider(SignalCallback<QueryInfo> signalCallback) {
        super();
        this.signalCallback = signalCallback;
    }

    @Override
    public void generateSignal(Context context,
                               String adUnitId,
                               AdType adType,
                               a_2 signalListener,
                               SignalErrorListener signalErrorListener) {
        AdRequest adRequest = new AdRequest.Builder().build();
        QueryInfoCallback queryInfoCallback = new QueryInfoCallback(adUnitId,
                new SignalCallbackAdapter<>(signalListener, signalCallback, signalErrorListener));
        QueryInfo.generate(context, toAdFormat(adType), adRequest, queryInfoCallback);
    }

    public AdFormat toAdFormat(AdType type) {
        switch (type) {
            // Any type not listed falls through to BANNER.
            default:
            case BANNER:
                return AdFormat.BANNER;
            case INTERSTITIAL:
                return AdFormat.INTERSTITIAL;
            case REWARDED:
                return AdFormat.REWARDED;
        }
    }

    @Override
    public void generateWithoutPlacement(Context context, AdType adType, a_2 signalListener, SignalErrorListener signalErrorListener) {
        String error = "GMA v2000 - SCAR signal retrieval without a placementId not relevant";
        reportError(error, signalListener, signalErrorListener);
    }
}
