// Stand-in for Google Mobile Ads (not served by our registries): paid-event callback.
// Stand-in ads earn nothing, so it is never called.
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

public interface OnPaidEventListener {
    void onPaidEvent(@NonNull AdValue adValue);
}
