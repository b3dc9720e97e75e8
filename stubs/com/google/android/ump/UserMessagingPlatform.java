// Stand-in for Google User Messaging Platform (not served by our registries): consent information
// per app (see ConsentInformation, kept in SharedPreferences) and a plain consent form: a dialog
// labelled as a test form with "Consent" and "Do not consent". An answer writes the IAB purpose
// consents (IABTCF_PurposeConsents, all 1 or all 0) to the default SharedPreferences and makes the
// status OBTAINED, then the form is dismissed.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

public final class UserMessagingPlatform {

    private UserMessagingPlatform() {
    }

    @NonNull
    public static ConsentInformation getConsentInformation(@NonNull Context context) {
        return new ConsentInformation(context.getApplicationContext());
    }

    public static void loadConsentForm(@NonNull Context context,
                                       @NonNull OnConsentFormLoadSuccessListener successListener,
                                       @NonNull OnConsentFormLoadFailureListener failureListener) {
        new Handler(Looper.getMainLooper()).post(() -> successListener.onConsentFormLoadSuccess(UserMessagingPlatform::showForm));
    }

    private static void showForm(@NonNull Activity activity, @NonNull ConsentForm.OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Test consent form")
                .setMessage("This app and its ad partners would like to use your data for ads.")
                .setCancelable(false)
                .setPositiveButton("Consent", (dialog, which) -> answer(activity, "11111111111", listener))
                .setNegativeButton("Do not consent", (dialog, which) -> answer(activity, "00000000000", listener))
                .show();
    }

    private static void answer(Activity activity, String purposes, ConsentForm.OnConsentFormDismissedListener listener) {
        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit()
                .putString("IABTCF_PurposeConsents", purposes).apply();
        getConsentInformation(activity).setObtained();
        listener.onConsentFormDismissed(null);
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(@NonNull ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(@NonNull FormError formError);
    }
}
