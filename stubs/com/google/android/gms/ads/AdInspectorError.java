// Stand-in for Google Mobile Ads (not served by our registries): an ad inspector error.
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

public class AdInspectorError extends AdError {

    AdInspectorError(int code, @NonNull String message) {
        super(code, message, "com.google.android.gms.ads");
    }
}
