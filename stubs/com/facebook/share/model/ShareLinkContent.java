// Stand-in for the Facebook share kit (not served by our registries at the version of
// facebook-core in use): a link to share, with an optional quote.
package com.facebook.share.model;

import android.net.Uri;

import androidx.annotation.Nullable;

public final class ShareLinkContent extends ShareContent {

    private final Uri contentUrl;
    private final String quote;

    private ShareLinkContent(Builder builder) {
        contentUrl = builder.contentUrl;
        quote = builder.quote;
    }

    @Nullable
    public Uri getContentUrl() {
        return contentUrl;
    }

    @Nullable
    public String getQuote() {
        return quote;
    }

    public static final class Builder {
        private Uri contentUrl;
        private String quote;

        public Builder setContentUrl(@Nullable Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setQuote(@Nullable String quote) {
            this.quote = quote;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
