// Stand-in for Google User Messaging Platform (not served by our registries): an update answers
// REQUIRED when the debug geography is the EEA or the device locale's country is in the EEA or the
// UK (OBTAINED once the consent form was answered there), and NOT_REQUIRED otherwise. The status is
// kept in SharedPreferences until reset().
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class ConsentInformation {

    private static final List<String> EEA = Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS",
            "LI", "NO", "GB");

    private final SharedPreferences prefs;

    ConsentInformation(Context context) {
        prefs = context.getSharedPreferences("stubs_ump", Context.MODE_PRIVATE);
    }

    public int getConsentStatus() {
        return prefs.getInt("consent_status", ConsentStatus.UNKNOWN);
    }

    public void requestConsentInfoUpdate(@NonNull Activity activity,
                                         @NonNull ConsentRequestParameters params,
                                         @NonNull OnConsentInfoUpdateSuccessListener successListener,
                                         @NonNull OnConsentInfoUpdateFailureListener failureListener) {
        boolean inEea = params.debugSettings != null
                && params.debugSettings.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA
                || EEA.contains(Locale.getDefault().getCountry().toUpperCase(Locale.ROOT));
        int status = !inEea ? ConsentStatus.NOT_REQUIRED
                : getConsentStatus() == ConsentStatus.OBTAINED ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
        prefs.edit().putInt("consent_status", status).apply();
        new Handler(Looper.getMainLooper()).post(successListener::onConsentInfoUpdateSuccess);
    }

    void setObtained() {
        prefs.edit().putInt("consent_status", ConsentStatus.OBTAINED).apply();
    }

    public void reset() {
        prefs.edit().clear().apply();
    }

    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(@NonNull FormError formError);
    }
}
