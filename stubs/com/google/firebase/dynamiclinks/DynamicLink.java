// Stand-in for Firebase Dynamic Links (not served by our registries): the link builder. There is no
// shortening service, so buildShortDynamicLink answers the long form of the link:
// <domain prefix>?link=<link>&apn=<package>&ibi=<bundle id>&utm_...=<analytics values>.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The builders keep only the values they are given, and buildShortDynamicLink returns a task that
 * is already complete, where Firebase completes it later, after a request to the Dynamic Links
 * service.
 */
public final class DynamicLink {

    private DynamicLink() {
    }

    public static final class Builder {
        private String domainUriPrefix;
        private Uri link;
        private AndroidParameters androidParameters;
        private IosParameters iosParameters;
        private GoogleAnalyticsParameters analyticsParameters;

        Builder() {
        }

        @NonNull
        public Builder setDomainUriPrefix(@NonNull String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        @NonNull
        public Builder setLink(@NonNull Uri link) {
            this.link = link;
            return this;
        }

        @NonNull
        public Builder setAndroidParameters(@NonNull AndroidParameters parameters) {
            androidParameters = parameters;
            return this;
        }

        @NonNull
        public Builder setIosParameters(@NonNull IosParameters parameters) {
            iosParameters = parameters;
            return this;
        }

        @NonNull
        public Builder setGoogleAnalyticsParameters(@NonNull GoogleAnalyticsParameters parameters) {
            analyticsParameters = parameters;
            return this;
        }

        /** The suffix option is irrelevant here: the answer is the long link. */
        @NonNull
        public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
            if (domainUriPrefix == null || link == null) {
                return Tasks.forException(new IllegalArgumentException("A domain URI prefix and a link are required"));
            }
            String prefix = domainUriPrefix.endsWith("/")
                    ? domainUriPrefix.substring(0, domainUriPrefix.length() - 1) : domainUriPrefix;
            Uri.Builder uri = Uri.parse(prefix + "/").buildUpon()
                    .appendQueryParameter("link", link.toString());
            if (androidParameters != null) {
                uri.appendQueryParameter("apn", androidParameters.packageName);
            }
            if (iosParameters != null) {
                uri.appendQueryParameter("ibi", iosParameters.bundleId);
            }
            if (analyticsParameters != null) {
                appendIfSet(uri, "utm_source", analyticsParameters.source);
                appendIfSet(uri, "utm_medium", analyticsParameters.medium);
                appendIfSet(uri, "utm_campaign", analyticsParameters.campaign);
                appendIfSet(uri, "utm_content", analyticsParameters.content);
            }
            return Tasks.forResult(new ShortDynamicLink(uri.build()));
        }

        private static void appendIfSet(Uri.Builder uri, String name, String value) {
            if (value != null) {
                uri.appendQueryParameter(name, value);
            }
        }
    }

    public static final class AndroidParameters {
        final String packageName;

        AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static final class Builder {
            private final String packageName;

            public Builder(@NonNull String packageName) {
                this.packageName = packageName;
            }

            @NonNull
            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }

    public static final class IosParameters {
        final String bundleId;

        IosParameters(String bundleId) {
            this.bundleId = bundleId;
        }

        public static final class Builder {
            private final String bundleId;

            public Builder(@NonNull String bundleId) {
                this.bundleId = bundleId;
            }

            @NonNull
            public IosParameters build() {
                return new IosParameters(bundleId);
            }
        }
    }

    public static final class GoogleAnalyticsParameters {
        final String source;
        final String medium;
        final String campaign;
        final String content;

        GoogleAnalyticsParameters(Builder b) {
            source = b.source;
            medium = b.medium;
            campaign = b.campaign;
            content = b.content;
        }

        public static final class Builder {
            private String source;
            private String medium;
            private String campaign;
            private String content;

            public Builder() {
            }

            @NonNull
            public Builder setSource(@NonNull String source) {
                this.source = source;
                return this;
            }

            @NonNull
            public Builder setMedium(@NonNull String medium) {
                this.medium = medium;
                return this;
            }

            @NonNull
            public Builder setCampaign(@NonNull String campaign) {
                this.campaign = campaign;
                return this;
            }

            @NonNull
            public Builder setContent(@NonNull String content) {
                this.content = content;
                return this;
            }

            @NonNull
            public GoogleAnalyticsParameters build() {
                return new GoogleAnalyticsParameters(this);
            }
        }
    }
}
