// Stand-in for Firebase Dynamic Links (not served by our registries): a built link (the long form;
// see DynamicLink.Builder).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import androidx.annotation.Nullable;

public class ShortDynamicLink {

    private final Uri shortLink;

    ShortDynamicLink(Uri shortLink) {
        this.shortLink = shortLink;
    }

    @Nullable
    public Uri getShortLink() {
        return shortLink;
    }

    public interface Suffix {
        int SHORT = 2;
    }
}
