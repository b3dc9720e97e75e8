/*
 * Keeps a weak reference to the most recently resumed BaseStickerActivity and dispatches short
 * links to ShareActions handlers. A link's first path segment names the kind of target and the
 * second carries its id. routeUri acts on the link, while tagShortLink only records it in intent
 * extras. Because the reference is weak, a closed page can be garbage-collected and getCurrentPage
 * then returns null. openEnabled is a plain static flag set and read through its accessors.
 */
package app.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.share3.ShareActions;
import logging.Logger;
import app.service.ServiceLocator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DeepLinkRouter {
    /**
     * Replaced on each resume of a BaseStickerActivity and never cleared on pause, so it can point
     * at a page that is no longer in the foreground.
     */
    private static WeakReference<BaseStickerActivity> currentPage;
    private static boolean openEnabled;

    public static BaseStickerActivity getCurrentPage() {
        WeakReference<BaseStickerActivity> weakReference = currentPage;
        if (weakReference != null) {
            return weakReference.get();
        }
        return null;
    }

    public static void routeUri(Context context, Uri uri, boolean okSuccess, String event, Bundle bundle) {
        if (uri == null || uri.getPathSegments() == null) {
            return;
        }
        Logger.debug("Platform", "openUri: " + uri.toString());
        // Fewer than two segments means there is no id, and the link is dropped.
        List<String> pathSegments = new ArrayList(uri.getPathSegments());
        if (pathSegments.size() < 2) {
            return;
        }
        // The first path segment selects the kind of target, the second carries its id.
        if (TextUtils.equals(pathSegments.get(0), "l") && !okSuccess) {
            // An "l" link is rewritten through toProviderUri and routed again with okSuccess true,
            // so the rewrite happens at most once. If the result is again /l/x, the second pass
            // skips this branch, matches no other kind and only logs a warning.
            routeUri(context, ServiceLocator.get(ShareActions.class).toProviderUri(uri), true, event, bundle);
        } else if (TextUtils.equals(pathSegments.get(0), "p") && !TextUtils.isEmpty(pathSegments.get(1))) {
            ServiceLocator.get(ShareActions.class).sendIntent(context, pathSegments.get(1), event);
        } else if (TextUtils.equals(pathSegments.get(0), "s") && !TextUtils.isEmpty(pathSegments.get(1))) {
            ServiceLocator.get(ShareActions.class).openStore(context, pathSegments.get(1), event);
        } else if (TextUtils.equals(pathSegments.get(0), "u") && !TextUtils.isEmpty(pathSegments.get(1))) {
            ServiceLocator.get(ShareActions.class).openPackPage(context, pathSegments.get(1), event);
        } else if (TextUtils.equals(pathSegments.get(0), "c") && !TextUtils.isEmpty(pathSegments.get(1))) {
            // Only the "c" kind receives the extras bundle; openUri passes an empty one.
            ServiceLocator.get(ShareActions.class).shareWithExtras(context, pathSegments.get(1), uri, event, bundle);
        } else if (TextUtils.equals(pathSegments.get(0), "b") && !TextUtils.isEmpty(pathSegments.get(1))) {
            ServiceLocator.get(ShareActions.class).sendBroadcast(context, pathSegments.get(1), event);
        } else if (TextUtils.equals(pathSegments.get(0), "xp") && !TextUtils.isEmpty(pathSegments.get(1))) {
            ServiceLocator.get(ShareActions.class).revokeUriPermission(context, uri, event);
        } else if (TextUtils.equals(pathSegments.get(0), "m")) {
            // Unlike the other kinds, "m" is accepted with an empty id.
            ServiceLocator.get(ShareActions.class).shareFile(context, uri, event);
        } else if (TextUtils.equals(pathSegments.get(0), "t") && !TextUtils.isEmpty(pathSegments.get(1))) {
            ServiceLocator.get(ShareActions.class).grantUriPermission(context, uri, event);
        } else {
            Logger.warn("Platform", "not support uri=" + uri);
        }
    }

    public static boolean tagShortLink(Intent intent, Uri deepUri, String referrer) {
        // Returns false for a null link or one with fewer than two segments, and the intent is
        // left untouched.
        if (deepUri == null || deepUri.getPathSegments().size() < 2) {
            return false;
        }
        List<String> info = deepUri.getPathSegments();
        // Each accepted kind writes the same three extras, with link_type built as referrer +
        // "_short_" + kind. For example, referrer "push" with /p/42 gives "push_short_p". Only "p"
        // also reports the pack id.
        if (TextUtils.equals(info.get(0), "p") && !TextUtils.isEmpty(info.get(1))) {
            reportPackOpen(info.get(1));
            intent.putExtra("external_source", referrer);
            intent.putExtra("deep_link", deepUri);
            intent.putExtra("link_type", referrer + "_short_p");
            return true;
        } else if (TextUtils.equals(info.get(0), "s") && !TextUtils.isEmpty(info.get(1))) {
            intent.putExtra("external_source", referrer);
            intent.putExtra("deep_link", deepUri);
            intent.putExtra("link_type", referrer + "_short_s");
            return true;
        } else if (TextUtils.equals(info.get(0), "u") && !TextUtils.isEmpty(info.get(1))) {
            intent.putExtra("external_source", referrer);
            intent.putExtra("deep_link", deepUri);
            intent.putExtra("link_type", referrer + "_short_u");
            return true;
        } else if (TextUtils.equals(info.get(0), "c") && !TextUtils.isEmpty(info.get(1))) {
            intent.putExtra("external_source", referrer);
            intent.putExtra("deep_link", deepUri);
            intent.putExtra("link_type", referrer + "_short_c");
            return true;
        } else if (TextUtils.equals(info.get(0), "q") && !TextUtils.isEmpty(info.get(1))) {
            intent.putExtra("external_source", referrer);
            intent.putExtra("deep_link", deepUri);
            intent.putExtra("link_type", referrer + "_short_q");
            return true;
        } else if (TextUtils.equals(info.get(0), "m") && !TextUtils.isEmpty(info.get(1))) {
            intent.putExtra("external_source", referrer);
            intent.putExtra("deep_link", deepUri);
            intent.putExtra("link_type", referrer + "_short_m");
            return true;
        } else if (TextUtils.equals(info.get(0), "b") && !TextUtils.isEmpty(info.get(1))) {
            intent.putExtra("external_source", referrer);
            intent.putExtra("deep_link", deepUri);
            intent.putExtra("link_type", referrer + "_short_b");
            return true;
        } else if (TextUtils.equals(info.get(0), "xp") && !TextUtils.isEmpty(info.get(1))) {
            intent.putExtra("external_source", referrer);
            intent.putExtra("deep_link", deepUri);
            intent.putExtra("link_type", referrer + "_short_xp");
            return true;
        } else if (!TextUtils.equals(info.get(0), "t") || TextUtils.isEmpty(info.get(1))) {
            return false;
        } else {
            intent.putExtra("external_source", referrer);
            intent.putExtra("deep_link", deepUri);
            intent.putExtra("link_type", referrer + "_short_t");
            return true;
        }
    }

    /**
     * A stored flag only; nothing in this class reads it when routing.
     */
    public static boolean isOpenEnabled() {
        return openEnabled;
    }

    public static void openUri(Context context, Uri uri, String event) {
        openUriWithExtras(context, uri, event, new Bundle());
    }

    public static void openUriWithExtras(Context context, Uri uri, String event, Bundle bundle) {
        routeUri(context, uri, false, event, bundle);
    }

    public static void reportPackOpen(String packIdentifier) {
        // tagShortLink calls this for "p" links.
        ServiceLocator.get(ShareActions.class).logEvent(packIdentifier);
    }

    public static void setOpenEnabled(boolean enabled) {
        openEnabled = enabled;
    }

    static void setCurrentPage(BaseStickerActivity baseStickerActivity) {
        // Package-private; BaseStickerActivity.onResume calls it, and it replaces any previous
        // page.
        currentPage = new WeakReference(baseStickerActivity);
    }
}
