/*
 * Adapts the Google Mobile Ads query info generation callback to a QueryInfoCallback and tags each
 * success with the ad unit id the request was made for.
 */
package ads.query;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

import signals.QueryInfoCallback;

/**
 * forwards query info generation results to a listener
 */
public class QueryInfoCallbackAdapter extends QueryInfoGenerationCallback {
    private String adUnitId;
    private QueryInfoCallback  listener;

    public QueryInfoCallbackAdapter(String adUnitId, QueryInfoCallback listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    @Override
    public void onSuccess(QueryInfo queryInfo) {
        // Passes the query string and the whole QueryInfo along with the stored unit id; failures
        // carry only the error text.
        listener.onSuccess(adUnitId, queryInfo.getQuery(), queryInfo);
    }

    @Override
    public void onFailure(String errorInfo) {
        listener.onFailure(errorInfo);
    }

}
