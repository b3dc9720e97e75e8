// Stand-in for Meta Audience Network (not served by our registries): a native ad (see NativeAdBase).
package com.facebook.ads;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class NativeAd extends NativeAdBase {

    @Nullable
    public String getAdBodyText() {
        return null;
    }

    public void registerViewForInteraction(@NonNull View view, @Nullable MediaView mediaView,
                                           @Nullable MediaView adIconView, @Nullable List<View> clickableViews) {
    }
}
