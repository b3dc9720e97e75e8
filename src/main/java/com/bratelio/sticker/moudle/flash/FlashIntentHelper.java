/*
 * Turns the intent that opened the flash screen into the intent for the next screen and reports
 * where the launch came from. buildLaunchIntent first classifies the portal. It then copies
 * keyboard, push, deep-link and index extras into one launchIntent field, and sets enable_ad to
 * false for links, push actions and ad_skip. Dynamic links are resolved by blocking on a gate
 * until a link listener answers or the wait ends. The other methods gate the storage and
 * notification permission prompts with flags and counters in KeyValueStore, and clear temporary
 * sticker folders.
 */
package com.bratelio.sticker.moudle.flash;

import com.android.inputmethod.keyboard.KeyboardExtras;

import app.sticker.ThreadUtils;

import app.sticker.CollectionUtils;
import app.sticker.FileUtils;
import text.StringUtils;
import app.sticker.UriUtils;

import app.sticker3.StickerPrefs;

import app.config.ConfigLoader;

import app.helpers.NotificationUtils;
import app.helpers.PageChangeAd;

import app.deeplink.DeepLinkRouter;

import app.fenmenix.NotificationHelper;

import app.analytics.EventParams;
import app.analytics.EventReporter;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.bratelio.sticker.moudle.main.MainActivity;
import com.bratelio.sticker.moudle.main.StyleActivity;

import db.AppContext;

import storage.KeyValueStore;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import analytics.Analytics;

import sticker.base.StickerAssets;

import logging.Logger;

class FlashIntentHelper {
    /**
     * Built once per helper and reused by every buildLaunchIntent call, so extras put on it stay
     * for later calls.
     */
    private final Intent launchIntent;
    private final FlashActivity activity;

    FlashIntentHelper(FlashActivity activity, Handler handler) {
        this.activity = activity;

        // StyleActivity is the target when the default style is enabled; otherwise it is
        // MainActivity.
        if (StickerAssets.DEFAULT_STYLE.isEnabled()) {
            launchIntent = new Intent(activity, StyleActivity.class);
        } else {
            launchIntent = new Intent(activity, MainActivity.class);
        }
    }

    /**
     * Runs only when StickerPrefs.shouldShowOnce allows it for clean_dir and storage permission is
     * held. Any Throwable is swallowed, so cleanup cannot break the launch.
     */
    void cleanTempDirs() {
        try {
            if (StickerPrefs.shouldShowOnce("clean_dir") && NotificationUtils.hasStoragePermission()) {
                FileUtils.delete(Environment.getExternalStorageDirectory() + File.separator + "stickers/export");
                FileUtils.delete(Environment.getExternalStorageDirectory() + File.separator + "stickers/import");
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Sets the process-wide flag and raises the stored count, which
     * shouldRequestNotificationPermission compares with the configured limit.
     */
    void markNotificationPermissionRequested() {
        permissionRequested = true;
        KeyValueStore.getInstance().increment("notification_permission_requested_count");
    }

    /**
     * All of these must hold: flash_notif_request_permission is not set, there was no request yet
     * in this process, and the stored count is below getFlashNotiCount (a stored 2 against a limit
     * of 2 gives false). The device must also be on Android 13 or later, with POST_NOTIFICATIONS
     * not yet granted.
     */
    boolean shouldRequestNotificationPermission() {
        return !KeyValueStore.getInstance().getBoolean("flash_notif_request_permission")
                && !permissionRequested
                && KeyValueStore.getInstance().getInt("notification_permission_requested_count") < ConfigLoader.getInstance().getFlashNotiCount()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && !NotificationUtils.hasPermission(Manifest.permission.POST_NOTIFICATIONS);
    }


    /**
     * Returns false for good once markStoragePermissionRequested has stored its flag. Until then
     * it depends on the current permission.
     */
    boolean shouldRequestStoragePermission() {
        if (KeyValueStore.getInstance().getBoolean("flash_request_permission")) {
            return false;
        }

        return !NotificationUtils.hasStoragePermission();
    }

    /**
     * trackPortal runs first, even for a null intent. enable_ad starts true, and each return
     * decides its final value. A resolved dynamic link, or a routed deep_link extra, returns
     * before the later extras are read.
     */
    Intent buildLaunchIntent(Intent intent) {
        trackPortal(intent);

        launchIntent.putExtra("enable_ad", true);

        if (intent == null) {
            return launchIntent;
        }

        String portal = intent.getStringExtra("portal");
        Logger.debug("FlashHelper", "flash portal = " + portal);

        // When the portal matches KeyboardExtras.PORTAL, the pack id and tab extras are copied only if present. -1
        // marks a missing index.
        if (StringUtils.matches(portal, KeyboardExtras.PORTAL)) {
            String extName = intent.getStringExtra(KeyboardExtras.EXTRA_PACK_ID);

            if (!StringUtils.isEmpty(extName)) {
                launchIntent.putExtra(KeyboardExtras.EXTRA_PACK_ID, extName);
            }
            int extIndex = intent.getIntExtra(KeyboardExtras.EXTRA_TAB, -1);

            if (extIndex != -1) {
                launchIntent.putExtra(KeyboardExtras.EXTRA_TAB, extIndex);
            }
        }

        // WASession pushes log their label, or No label when it is empty, and dismiss the
        // notification through NotificationHelper.
        if ("WASession".equals(portal)) {
            String label = intent.getStringExtra("label");

            if(TextUtils.isEmpty(label)) {
                label = "No label";
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("portal", label);
            Analytics.logEventWithParams("WA_Session_Push_Click", params);

            NotificationHelper.dismiss(activity);
        }

        // The lookup gets its own copy of the intent. Link launches skip the ad.
        if (resolveDynamicLink(new Intent(intent))) {
            Analytics.logEventWithParams("Flash_Open", EventReporter.newBuilder().put("portal", "dynamic_link").build());
            trackToolOpen(launchIntent);

            launchIntent.putExtra("enable_ad", false);
            return launchIntent;
        }

        // Without extras, the launch is logged as coming from launch at the end of the method.
        if (intent.getExtras() != null && intent.getExtras().keySet() != null) {

            // pack_active_opening is set to true or false on every launch with extras, so a
            // previous value does not carry over.
            if (intent.getExtras().keySet().contains("pack_active")) {
                AppContext.put("pack_active_opening", true);
                Analytics.logEvent("Noti_Active_" + intent.getExtras().getString("pack_active", "pack") + "_Open");
            } else {
                AppContext.put("pack_active_opening", false);
            }

            if (intent.getExtras().containsKey("from_recall")) {
                intent.getExtras().remove("from_recall");
                Analytics.logEvent("Noti_Recall_Open");
            }

            if (intent.getExtras().keySet().contains("deep_link")) {
                try {
                    Logger.debug("FlashHelper", "parseIntent: " + intent.getExtras().getString("deep_link"));

                    // A missing portal is reported as push. If tagShortLink routes the link, the
                    // ad is skipped and the method returns. A parse or routing exception is
                    // ignored, and handling falls through to the checks below.
                    String linkPortal = TextUtils.isEmpty(portal) ? "push" : portal;

                    if (DeepLinkRouter.tagShortLink(launchIntent, UriUtils.parseUri(intent.getExtras().getString("deep_link")), linkPortal)) {
                        trackToolOpen(launchIntent);
                        Analytics.logEvent("Flash_Deep_Link_Open");
                        Analytics.logEventWithParams("Flash_Open", EventReporter.newBuilder().put("portal", linkPortal).build());
                        launchIntent.putExtra("enable_ad", false);
                        return launchIntent;
                    }
                } catch (Exception ignore) {

                }

            }

            // Both push_action and push_content must be present. They are copied and the ad is
            // disabled.
            if (intent.getExtras().keySet().contains("push_action")
                    && intent.getExtras().keySet().contains("push_content")) {
                launchIntent.putExtra("push_action", intent.getExtras().getString("push_action"));
                launchIntent.putExtra("push_content", intent.getExtras().getString("push_content"));

                launchIntent.putExtra("enable_ad", false);

                Analytics.logEventWithParams("Flash_Open", EventReporter.newBuilder().put("from", "push").build());

                Analytics.logEvent("Noti_Clicked");
            }

            if (intent.getExtras().keySet().contains("ad_skip")
                    && intent.getExtras().getBoolean("ad_skip", false)) {
                launchIntent.putExtra("enable_ad", false);
            }

            if (intent.getExtras().keySet().contains("index")) {
                // The index is copied with StickerAssets.CONTENT_IDS[0] as the default, which
                // getIntExtra returns when the stored value is not an int.
                launchIntent.putExtra("index", intent.getIntExtra("index", StickerAssets.CONTENT_IDS[0]));
            }

            Analytics.logEventWithParams("Flash_Open", EventReporter.newBuilder().put("from", TextUtils.isEmpty(portal) ? "launch" : portal).build());

            return launchIntent;
        }

        Analytics.logEventWithParams("Flash_Open", EventReporter.newBuilder().put("from", "launch").build());
        return launchIntent;
    }


    /**
     * Logs Flash_Tool_Open only when both extras are present and link_type ends in _t, for example
     * dynamic_t with source link.
     */
    private void trackToolOpen(Intent intent) {

        String linkType = intent.getStringExtra("link_type");
        String externalSource = intent.getStringExtra("external_source");
        if (TextUtils.isEmpty(linkType) || TextUtils.isEmpty(externalSource) || !linkType.endsWith("_t")) {
            return;
        }

        Analytics.logEventWithParams("Flash_Tool_Open", new EventParams().addPortal(externalSource));
    }

    /**
     * First tries the intent's data as a short link. Otherwise it asks Firebase Dynamic Links and
     * waits on a one-count gate, with a timeout of 3000, for either listener. If the wait ends
     * first, the result is read as false. A link with path /p/abc reports pack abc, sets link_type
     * to dynamic_p and stores the Uri as deep_link.
     */
    private boolean resolveDynamicLink(Intent intent) {
        final Uri data = intent.getData();

        if(DeepLinkRouter.tagShortLink(launchIntent, data, "link")) {
            return true;
        }

        final ThreadUtils.CountDownGate countDownGate = ThreadUtils.newCountDownGate(1);
        final AtomicBoolean result = new AtomicBoolean(false);
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(activity, dynamicLinkData -> {
                    if (dynamicLinkData != null && dynamicLinkData.getLink() != null
                            && !dynamicLinkData.getLink().getPathSegments().isEmpty()) {
                        Uri deepLink = dynamicLinkData.getLink();
                        List<String> segments = deepLink.getPathSegments();

                        if (TextUtils.equals(segments.get(0), "p")) {
                            if(segments.size() > 1 && !TextUtils.isEmpty(segments.get(1))) {
                                DeepLinkRouter.reportPackOpen(segments.get(1));
                            }
                        }

                        launchIntent.putExtra("external_source", "link");
                        launchIntent.putExtra("deep_link", deepLink);
                        launchIntent.putExtra("link_type", "dynamic_" + segments.get(0));
                        Logger.debug("FlashHelper", "parseDynamicLink: " + deepLink);
                        result.set(true);
                    } else {
                        Logger.debug("FlashHelper", "no link");
                        result.set(false);
                    }
                    countDownGate.countDown();
                })
                .addOnFailureListener(activity, e -> {
                    Logger.debug("FlashHelper", "failed = " + e.getMessage());
                    result.set(false);
                    countDownGate.countDown();
                });

        countDownGate.await(3000);
        return result.get();
    }


    /**
     * MAIN with a google.message_id or push extra is push and forces a PageChangeAd preload. MAIN
     * with other extras is launcher_other, and MAIN without extras is launcher. VIEW maps by URL
     * prefix to http, meme or view_other, and any other action stays other. A null intent or empty
     * action logs nothing.
     */
    private void trackPortal(Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        if (TextUtils.isEmpty(action)) {
            return;
        }

        String portal = "other";

        if (StringUtils.areEqual(action, Intent.ACTION_MAIN)) {
            Bundle extras = intent.getExtras();
            if (extras != null) {

                if (CollectionUtils.contains(extras.keySet(), "google.message_id")
                        || CollectionUtils.contains(extras.keySet(), "push")) {
                    portal = "push";

                    PageChangeAd.forcePreload();
                } else {
                    portal = "launcher_other";
                }

            } else {
                portal = "launcher";
            }

        } else if (StringUtils.areEqual(action, Intent.ACTION_VIEW)) {
            String url = "unknown";

            if (intent.getData() != null) {
                url = intent.getData().toString();
            }

            if (StringUtils.startsWith(url, "https://apphome.example")
                    || StringUtils.startsWith(url, "http://shortlink.example")
                    || StringUtils.startsWith(url, "http://shortlink.example")) {
                portal = "http";
            } else if (StringUtils.startsWith(url, "meme://shortlink.example")) {
                portal = "meme";
            } else {
                portal = "view_other";
            }
        }
        if (!StringUtils.isEmpty(portal)) {
            Analytics.logEvent("Flash_Portal_" + portal);
        }

        Analytics.logEventWithParams("Flash_Portal", EventReporter.newBuilder()
                .put("portal", portal)
                .build());
    }

    /**
     * Static, so it holds for the whole process and across helper instances, but it is not stored.
     */
    private static boolean permissionRequested = false;

    /**
     * Persisted, so shouldRequestStoragePermission stays false on later launches.
     */
    void markStoragePermissionRequested() {
        KeyValueStore.getInstance().putBoolean("flash_request_permission", true);
    }

    /**
     * Reports the deep_link Uri, such as the one resolveDynamicLink sets. The scheme http or https
     * becomes http. A first path segment of p, s or b becomes pack, sticker or bookmark; other
     * values pass as they are. The second segment is the short id. An https link with path /p/abc
     * gives type http, res pack and id abc. Fewer than two segments throw inside the try, and
     * nothing is logged.
     */
    public void reportDeepLink(Intent intent) {
        if (intent == null) {
            return;
        }
        Uri deepLink = intent.getParcelableExtra("deep_link");
        if (deepLink == null) {
            return;
        }

        if (activity == null) {
            return;
        }

        try {
            String type = deepLink.getScheme() == null ? "" : deepLink.getScheme().toLowerCase();
            if ("http".equals(type) || "https".equals(type)) {
                type = "http";
            }

            List<String> segments = deepLink.getPathSegments();
            String res = segments.get(0);
            if ("p".equals(res)) {
                res = "pack";
            } else if ("s".equals(res)) {
                res = "sticker";
            } else if ("b".equals(res)) {
                res = "bookmark";
            }

            String shortId = segments.get(1);
            // The activity's own data string is preferred as the reported link, with the deep link
            // as the fallback.
            String link = activity.getIntent().getDataString();

            if (link == null) {
                link = deepLink.toString();
            }

            Logger.debug("FlashHelper", "# reportDeepLink--> type:" + type + ";res:" + res + ";shortId:" + shortId + ";link:" + link);

            Analytics.logEventWithParams("Attribute_Link", EventReporter.newBuilder()
                    .put("type", type)
                    .put("res", res)
                    .put("id", shortId)
                    .put("link", link)
                    .build());

        } catch (Exception ignore) {

        }

    }
}
