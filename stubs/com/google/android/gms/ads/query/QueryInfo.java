// Stand-in for Google Mobile Ads (not served by our registries): query info (bidding signals).
// generate answers on the main looper with a locally made query string.
package com.google.android.gms.ads.query;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;

import java.util.UUID;

public class QueryInfo {

    private final String query;

    private QueryInfo(String query) {
        this.query = query;
    }

    public static void generate(@NonNull Context context, @NonNull AdFormat format,
                                @NonNull AdRequest request, @NonNull QueryInfoGenerationCallback callback) {
        String query = "local-" + format.name().toLowerCase() + "-" + UUID.randomUUID();
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(new QueryInfo(query)));
    }

    @NonNull
    public String getQuery() {
        return query;
    }
}
