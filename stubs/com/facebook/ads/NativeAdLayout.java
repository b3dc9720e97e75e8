// Stand-in for Meta Audience Network (not served by our registries): the container of a native ad.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class NativeAdLayout extends FrameLayout {

    public NativeAdLayout(@NonNull Context context) {
        super(context);
    }
}
