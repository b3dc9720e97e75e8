// Stand-in for Google User Messaging Platform (not served by our registries): request parameters.
// Only the debug settings are read (for their geography); the under-age tag changes nothing.
package com.google.android.ump;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ConsentRequestParameters {

    final ConsentDebugSettings debugSettings;

    private ConsentRequestParameters(Builder builder) {
        debugSettings = builder.debugSettings;
    }

    public static final class Builder {
        private ConsentDebugSettings debugSettings;

        @NonNull
        public Builder setConsentDebugSettings(@Nullable ConsentDebugSettings debugSettings) {
            this.debugSettings = debugSettings;
            return this;
        }

        @NonNull
        public Builder setTagForUnderAgeOfConsent(boolean tag) {
            return this;
        }

        @NonNull
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(this);
        }
    }
}
