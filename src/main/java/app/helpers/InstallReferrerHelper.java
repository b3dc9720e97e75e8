/*
 * Reads the Play install referrer, keeps it in the key-value store and reports it to analytics.
 * fetchInstallReferrer returns a stored value when there is one; otherwise it connects an
 * InstallReferrerClient. After a successful setup, handleReferrerDetails stores the referrer,
 * splits it into parameters with parseReferrerParams and logs them. When a utm_content parameter
 * is present, saveFbInstallEvent reads it as JSON and logs a separate install event.
 */
package app.helpers;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import analytics.Analytics;
import logging.Logger;
import storage.KeyValueStore;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallReferrerHelper {
    /**
     * Expects JSON shaped like {"source":{"data":...,"nonce":...}}. A parse failure or a missing
     * key throws JSONException, which is swallowed, so no event is logged.
     */
    private static void saveFbInstallEvent(String nonceJson) {
        try {
            JSONObject source = new JSONObject(nonceJson).getJSONObject("source");
            String data = source.getString("data");
            String nonce = source.getString("nonce");
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("data", data);
            hashMap.put("nonce", nonce);
            Analytics.logEvent("fb_install", hashMap);
        } catch (JSONException ignored) {
        }
    }

    public static void fetchInstallReferrer(Context context, final ReferrerCallback referrerCallback) {
        // A stored referrer skips the Play service call entirely, so the client connects only
        // until one referrer has been written.
        String ref = KeyValueStore.getInstance().getStringOrDefault("install_referrer", null);
        if (ref != null) {
            if (referrerCallback != null)
                referrerCallback.onSuccess(ref);
            return;
        }
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();

        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // The callback fires only on this branch, after a successful read. An error
                // response or a RemoteException is logged and the callback is never called.
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    Logger.debug("InstallReferrerHelper", "onReferrerClientSuccess");

                    try {
                        ReferrerDetails referrerDetails = referrerClient.getInstallReferrer();
                        handleReferrerDetails(referrerDetails);

                        if (referrerCallback != null)
                            referrerCallback.onSuccess(referrerDetails.getInstallReferrer());
                    } catch (RemoteException e) {
                        Logger.error("InstallReferrerHelper", e);
                    }

                    referrerClient.endConnection();
                } else {
                    Logger.warn("InstallReferrerHelper", "onReferrerClientError. error: " + responseCode);
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                Logger.warn("InstallReferrerHelper", "onInstallReferrerServiceDisconnected()");
            }
        });
    }

    private static void handleReferrerDetails(ReferrerDetails referrerDetails) {
        String referrerUrl = referrerDetails.getInstallReferrer();
        Logger.debug("InstallReferrerHelper", "referrerUrl: " + referrerUrl);
        // The referrer is stored before the empty check, so an empty referrer is written too.
        KeyValueStore.getInstance().putString("install_referrer", referrerUrl);

        if (TextUtils.isEmpty(referrerUrl)) {
            return;
        }

        HashMap<String, String> hashMap = parseReferrerParams(referrerUrl);
        Analytics.logEvent("Base_Referrer", hashMap);

        String utmContent = hashMap.get("utm_content");
        if (!TextUtils.isEmpty(utmContent)) {
            saveFbInstallEvent(utmContent);
        }
    }

    @NonNull
    public static HashMap<String, String> parseReferrerParams(String referrerUrl) {
        // LinkedHashMap keeps parameters in referrer order. A repeated key keeps its latest value
        // at its first position.
        HashMap<String, String> hashMap = new LinkedHashMap<>();
        try {
            // The whole string is URL-decoded first, then split on '&' and then on the first '='.
            // For example, "utm_source=a&utm_content=x=y&flag" gives utm_source→a, utm_content→x=y
            // and flag→"".
            String url = URLDecoder.decode(referrerUrl, "UTF-8");
            String[] split = url.split("&");
            for (String s : split) {
                String[] paramsSplit = s.split("=", 2);
                hashMap.put(paramsSplit[0], paramsSplit.length > 1 ? paramsSplit[1] : "");
            }
        } catch (Exception ignored) {

        }


        // On any failure the method returns whatever was parsed so far, possibly an empty map, but
        // never null.
        return hashMap;
    }

    public interface ReferrerCallback {
        void onSuccess(String referrerUrl);
    }
}
