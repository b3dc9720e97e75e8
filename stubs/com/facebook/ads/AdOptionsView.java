// Stand-in for Meta Audience Network (not served by our registries): the AdChoices view of a native ad
// (an empty view).
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

public class AdOptionsView extends LinearLayout {

    public AdOptionsView(@NonNull Context context, @NonNull NativeAdBase ad, @NonNull NativeAdLayout layout) {
        super(context);
    }
}
