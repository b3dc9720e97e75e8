// Stand-in for Google Mobile Ads (not served by our registries): query info result callback.
package com.google.android.gms.ads.query;

import androidx.annotation.NonNull;

public abstract class QueryInfoGenerationCallback {

    public void onFailure(@NonNull String error) {
    }

    public void onSuccess(@NonNull QueryInfo queryInfo) {
    }
}
