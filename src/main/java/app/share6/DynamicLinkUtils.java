/*
 * Turns asynchronous Firebase Dynamic Links tasks into blocking calls. Each method starts a task,
 * waits a bounded time on a one-count gate, and then reads whatever the callback left in a holder.
 * generateLink builds a fallback URI from the link type and id, wraps it with Android, iOS and
 * analytics parameters, and asks for a short link. shortenUri resolves pending link data for a
 * URI. Every callback counts the gate down, so the wait ends early on success or failure, and an
 * empty holder means there is no result.
 */
package app.share6;

import app.sticker.ThreadUtils;
import app.sticker.UriUtils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.gms.tasks.Task;

import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import app.config2.StickerConfig;

import app.service.ServiceLocator;

import db.AppContext;

import logging.Logger;

public class DynamicLinkUtils {

    /**
     * Stores the URL only when the task succeeded and produced a non-null short URI. The countdown
     * runs on every path, so generateLink never waits out the timeout once the task has finished.
     */
    private static void onShortLinkComplete(ThreadUtils.Holder holder, ThreadUtils.CountDownGate countDownGate, Task task) {
        if (task.isSuccessful() && task.getResult() != null) {
            // Short link created
            ShortDynamicLink shortLink = (ShortDynamicLink) task.getResult();
            Uri shortUri = shortLink.getShortLink();
            if (shortUri != null) {
                String url = shortUri.toString();
                holder.setValue(url);
                Logger.debug("DynamicLinkUtils", "short -> " + url);
            }
        } else {
            Logger.debug("DynamicLinkUtils", "task failed");
        }
        countDownGate.countDown();
    }

    /**
     * A null pending link leaves the holder empty, so shortenUri returns null.
     */
    private static void onPendingLinkLoaded(ThreadUtils.Holder holder, ThreadUtils.CountDownGate countDownGate, PendingDynamicLinkData pendingDynamicLink) {
        if (pendingDynamicLink != null) {
            holder.setValue(pendingDynamicLink.getLink());
        }
        countDownGate.countDown();
    }


    /**
     * Returns the deep link from the pending data, or null on failure, when there is no data, or
     * on timeout. Listeners added without an executor run on the main thread, so call this off the
     * main thread or the result cannot arrive before the wait ends.
     */
    public static Uri shortenUri(Uri uriIn) {
        ThreadUtils.CountDownGate countDownGate = ThreadUtils.newCountDownGate(1);
        ThreadUtils.Holder holder = new ThreadUtils.Holder<>();
        FirebaseDynamicLinks.getInstance().getDynamicLink(uriIn)
                .addOnSuccessListener(pendingDynamicLink -> onPendingLinkLoaded(holder, countDownGate, pendingDynamicLink))
                .addOnFailureListener(e -> onLinkFailure(countDownGate, e));

        countDownGate.await(5000);

        return (Uri) holder.getValue();
    }

    public static Pair<Boolean, String> generateShareLink(LinkType linkType, String id, String backupId) {
        return generateLink(linkType, id, backupId, "share");
    }


    /**
     * Returns (true, short link), or (false, fallback URI) when no short link arrives in time.
     * Example: PACK with linkId "abc" and an empty backupLinkId gives a fallback ending in /p/abc,
     * which is returned with false if shortening fails.
     */
    public static Pair<Boolean, String> generateLink(LinkType linkType, String linkId, String backupLinkId, String source) {
        ThreadUtils.CountDownGate countDownGate = ThreadUtils.newCountDownGate(1);
        ThreadUtils.Holder<String> holder = new ThreadUtils.Holder<>();

        // A non-empty backup id wins; null or "" falls back to linkId.
        String realLinkId = TextUtils.isEmpty(backupLinkId) ? linkId : backupLinkId;
        Uri fallbackUri = buildBaseUri(linkType, realLinkId);

        buildDynamicLink(linkType, fallbackUri, realLinkId, source).buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
                .addOnCompleteListener(task -> onShortLinkComplete(holder, countDownGate, task));

        // blocks up to 5 seconds for the short link callback
        countDownGate.await(5000);
        String result = holder.getValue();
        Logger.debug("DynamicLinkUtils", "genLink: " + result);
        if (result != null) {
            return new Pair<>(true, result);
        }
        return new Pair<>(false, fallbackUri.toString());
    }

    /**
     * Android parameters use this app's package name and iOS parameters use the configured
     * getAvatar() value. Analytics record the source, medium "link", the id as content and the
     * type path as campaign.
     */
    private static DynamicLink.Builder buildDynamicLink(LinkType linkType, Uri fallbackUri, String linkId, String source) {
        DynamicLink.Builder builder = FirebaseDynamicLinks.getInstance().createDynamicLink();
        DynamicLink.AndroidParameters androidParams = new DynamicLink.AndroidParameters.Builder(AppContext.get().getPackageName()).build();
        DynamicLink.IosParameters socialParams = new DynamicLink.IosParameters.Builder(ServiceLocator.get(StickerConfig.class).getAvatar()).build();
        DynamicLink.GoogleAnalyticsParameters analyticsParams = new DynamicLink.GoogleAnalyticsParameters.Builder()
                .setSource(source)
                .setMedium("link")
                .setContent(linkId)
                .setCampaign(linkType.getPath())
                .build();

        return builder.setDomainUriPrefix("https://links.example/l/")
                .setAndroidParameters(androidParams)
                .setIosParameters(socialParams)
                .setGoogleAnalyticsParameters(analyticsParams).setLink(fallbackUri);
    }

    /**
     * Each of the four concrete types gets a fixed prefix plus the id. OTHER uses the configured
     * getCategory() value as is, without the id.
     */
    private static Uri buildBaseUri(LinkType linkType, String linkId) {
        Uri fallbackUri;
        switch (linkType) {
            case BOOKMARK:
                fallbackUri = UriUtils.parseUri("https://links.example/b/" + linkId);
                break;
            case PACK:
                fallbackUri = UriUtils.parseUri("https://links.example/p/" + linkId);
                break;
            case USER:
                fallbackUri = UriUtils.parseUri("https://links.example/u/" + linkId);
                break;
            case STICKER:
                fallbackUri = UriUtils.parseUri("https://links.example/s/" + linkId);
                break;
            default:
                fallbackUri = UriUtils.parseUri(ServiceLocator.get(StickerConfig.class).getCategory());
        }
        return fallbackUri;
    }

    /**
     * Releases the gate so shortenUri returns at once with an empty holder.
     */
    private static void onLinkFailure(ThreadUtils.CountDownGate countDownGate, Exception e) {
        countDownGate.countDown();
    }

    public enum LinkType {
        PACK("pack"),
        STICKER("sticker"),
        BOOKMARK("bookmark"),
        USER("user"),
        OTHER("other");

        String path;

        LinkType(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }
}
