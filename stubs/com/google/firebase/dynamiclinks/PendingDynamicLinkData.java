// Stand-in for Firebase Dynamic Links (not served by our registries): the type of a looked-up link.
// The stand-in never finds one, so no instance is made.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import androidx.annotation.Nullable;

public class PendingDynamicLinkData {

    private PendingDynamicLinkData() {
    }

    @Nullable
    public Uri getLink() {
        return null;
    }
}
