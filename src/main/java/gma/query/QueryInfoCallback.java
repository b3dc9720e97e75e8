/*
 * Adapts a QueryInfo generation result to a SignalResultCallback. A failure passes the error text
 * through unchanged; a success reports the stored ad unit id, the query string and the QueryInfo
 * itself.
 */
package gma.query;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

import scar.signal.SignalResultCallback;

public class QueryInfoCallback extends QueryInfoGenerationCallback {

    private String adUnitId;
    private SignalResultCallback callback;

    public QueryInfoCallback(String adUnitId, SignalResultCallback callback) {
        this.adUnitId = adUnitId;
        this.callback = callback;
    }

    @Override
    public void onFailure(String error) {
        callback.onFailure(error);
    }

    @Override
    public void onSuccess(QueryInfo info) {
        callback.onSignal(adUnitId, info.getQuery(), info);
    }
}
