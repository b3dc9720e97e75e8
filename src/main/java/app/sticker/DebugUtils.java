/*
 * Exposes debug and feature switches as static getters and setters over the shared KeyValueStore.
 * Each pair is tied to one fixed key, and each getter supplies its own default when the key is
 * unset. Nothing is cached here, so a setter's value is what the next getter call reads. The token
 * and identifier loaders log what they obtain, and the Firebase and FCM loaders write their token
 * back into the store under their own keys.
 */
package app.sticker;

import text.StringUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessaging;

import app.config.ConfigLoader;
import com.calrolin.common.utils.DpUtils;
import db.AppContext;
import storage.KeyValueStore;
import settings.ConfigValues;
import logging.Logger;

public class DebugUtils {

    public static void noop(){
    }

    public static void setSuperApiHost(String host){
        KeyValueStore.getInstance().put("super_api_host", host);
    }

    /**
     * Falls back to the staging endpoint whenever the stored host is missing or empty.
     */
    public static String getSuperApiHost(){
        String apiHost = KeyValueStore.getInstance().getString("super_api_host");
        if (StringUtils.isEmpty(apiHost)){
            return "https://staging-api.example";
        }else {
            return apiHost;
        }
    }

    /**
     * The content language number from ConfigLoader is truncated to int; only 3 and 4 map to their
     * own region suffixes, and every other value takes the us-west2 default.
     */
    public static String getTextStickerRegion(){
        int contentLang = (int) ConfigLoader.getInstance().getContentLang2();
        switch (contentLang){
            case 3:
                return "YOUR_PROJECT_ID-br";

            case 4:
                return "YOUR_PROJECT_ID-id";

            default:
                return "YOUR_PROJECT_ID-us-west2";
        }
    }

    public static String getSuperApiVersion(){
         return KeyValueStore.getInstance().getStringOrDefault("super_api_version", "audit");
    }

    /**
     * Until a code is set, reports the installed app's own version code as returned by
     * DpUtils.getVersionCode.
     */
    public static long getSuperVersionCode(){
        return KeyValueStore.getInstance().getLong("super_version_code", DpUtils.getVersionCode(AppContext.getContext()));
    }

    public static void setSuperVersionCode(long versionCode){
        KeyValueStore.getInstance().put("super_version_code", versionCode);
    }

    /**
     * When unset, this follows the current debug mode, so turning debug mode on also turns this on
     * until anim_support is written explicitly.
     */
    public static boolean isAnimSupported(){
        return KeyValueStore.getInstance().getBoolean("anim_support", DebugUtils.isDebugMode());
    }

    public static boolean isDefaultDataMode(){
        return KeyValueStore.getInstance().getBoolean("default_data_mode", false);
    }

    public static void setDefaultDataMode(boolean defaultDataMode) {
        KeyValueStore.getInstance().put("default_data_mode", defaultDataMode);
    }

    /**
     * Reads the same debug_mode key as isDebugModeOn, but through KeyValueStore.isTrue; the
     * debug-only loaders below check this one.
     */
    public static boolean isDebugMode(){
        return KeyValueStore.getInstance().isTrue("debug_mode");
    }

    public static void setDebugMode(boolean debugMode){
        KeyValueStore.getInstance().put("debug_mode", debugMode);
    }

    public static void setAnimSupported(boolean animSupported){
        KeyValueStore.getInstance().put("anim_support", animSupported);
    }

    public static boolean isDebugSkipChatLimit(){
        return KeyValueStore.getInstance().getBoolean("debug_skip_chat_limit", false);
    }

     public static void setProMode(boolean isPro){
        KeyValueStore.getInstance().put("pro_mode", isPro);
     }

     public static boolean isProMode(){
        return KeyValueStore.getInstance().getBoolean("pro_mode", false);
     }

    public static void setDebugSkipChatLimit(boolean skipChatLimit){
        KeyValueStore.getInstance().put("debug_skip_chat_limit", skipChatLimit);
    }

    public static boolean isDebugModeOn(){
        return KeyValueStore.getInstance().getBoolean("debug_mode", false);
    }
    public static void setForceLittleBoy(boolean forceLittleBoy){
        KeyValueStore.getInstance().put("force_little_boy", forceLittleBoy);
    }

    public static void setDiyForce(boolean force){
        KeyValueStore.getInstance().put("diy_force", force);
    }

    public static boolean isDiyForce(){
        return KeyValueStore.getInstance().getBoolean("diy_force", false);
    }

    public static boolean isForceLittleBoy(){
        return KeyValueStore.getInstance().getBoolean("force_little_boy", false);
    }

    public static void setWaEnable(boolean isWaEnable){
        KeyValueStore.getInstance().put("wa_enable", isWaEnable);
    }

    /**
     * Unlike the other switches here, defaults to true, so the feature stays on until explicitly
     * disabled.
     */
    public static boolean isWaEnabled(){
        return KeyValueStore.getInstance().getBoolean("wa_enable", true);
    }

    /**
     * Clamps to the range 0 to 1 before storing, e.g. 1.5 becomes 1.0 and -0.2 becomes 0.0.
     */
    public static void setLittleBoyRate(float littleBoyRate){
        float rate = Math.max(Math.min(littleBoyRate, 1.0f), 0.0f);
        KeyValueStore.getInstance().put("force_little_boy_rate", rate);
    }

    public static float getLittleBoyRate(){
        try {
            // Parses the stored text as a float; an unset key uses the text default "1", and any
            // read or parse failure also returns 1.
            return Float.valueOf(KeyValueStore.getInstance().getStringOrDefault("force_little_boy_rate", 1 + ""));
        }catch (Exception e){
            return 1;
        }
    }

    public static void loadFirebaseToken(){
        if (!ConfigValues.FeatureFlags.isFirebaseEnabled()){
            return;
        }

        // A signed-in Firebase user is required; without one the method logs and returns.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null){
            Logger.d("DebugUtils", "loadFirebaseToken: get firebase user failed");
            return;
        }
        // Passing true forces a token refresh; the store is written only in the success listener,
        // so firebase_token keeps its old value when the request fails.
        user.getIdToken(true).addOnSuccessListener((result)->{
            Logger.d("DebugUtils", "loadFirebaseToken onSuccess: " + result.getToken());
            KeyValueStore.getInstance().put("firebase_token", result.getToken());
        }).addOnFailureListener((e) -> {
            Logger.e("DebugUtils", "loadFirebaseToken onFailure", e);
        });
    }

    public static void printAdvertisingId(){
        if (!DebugUtils.isDebugMode()){
            return;
        }
        try {
            // getAdvertisingIdInfo blocks while it contacts Google Play services and throws on the
            // main thread; that and any other failure is caught and logged.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(AppContext.getContext());
            Logger.d("DebugUtils", "printAAID: " + info.getId());
        } catch (Exception e) {
            Logger.e("DebugUtils", "printAAID: ", e);
        }
    }

    public static void loadFcmToken(){
        if (!DebugUtils.isDebugMode()){
            return;
        }

        // The token arrives asynchronously and is saved under device_id, so that key holds the
        // messaging token after a successful run.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener((token)->{
            Logger.d("DebugUtils", "FCMToken: " + token);
            KeyValueStore.getInstance().put("device_id", token);
        }).addOnFailureListener((e) -> {
            Logger.e("DebugUtils", "FCMToken Failed: ", e);
        });
    }
}
