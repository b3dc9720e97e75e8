// Stand-in for Google Mobile Ads (not served by our registries): the custom-format native ad type.
// The stand-in's AdLoader never loads one, so nothing implements it.
package com.google.android.gms.ads.nativead;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface NativeCustomFormatAd {

    @Nullable
    NativeAd.Image getImage(@NonNull String assetName);

    void recordImpression();

    void performClick(@NonNull String assetName);
}
