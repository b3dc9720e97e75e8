// Stand-in for Google User Messaging Platform (not served by our registries): debug settings. Only
// the debug geography is used: it decides whether the stand-in treats the device as in the EEA.
// Test device ids and forced testing change nothing here.
package com.google.android.ump;

import android.content.Context;

import androidx.annotation.NonNull;

public class ConsentDebugSettings {

    final int debugGeography;

    private ConsentDebugSettings(Builder builder) {
        debugGeography = builder.debugGeography;
    }

    public interface DebugGeography {
        int DEBUG_GEOGRAPHY_EEA = 1;
    }

    public static final class Builder {
        private int debugGeography;

        public Builder(@NonNull Context context) {
        }

        @NonNull
        public Builder setDebugGeography(int debugGeography) {
            this.debugGeography = debugGeography;
            return this;
        }

        @NonNull
        public Builder addTestDeviceHashedId(@NonNull String hashedId) {
            return this;
        }

        @NonNull
        public Builder setForceTesting(boolean forceTesting) {
            return this;
        }

        @NonNull
        public ConsentDebugSettings build() {
            return new ConsentDebugSettings(this);
        }
    }
}
