// Stand-in for Meta Audience Network (not served by our registries): a native banner ad (see
// NativeAdBase).
package com.facebook.ads;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {

    public void registerViewForInteraction(@NonNull View view, @Nullable MediaView iconView,
                                           @Nullable List<View> clickableViews) {
    }
}
