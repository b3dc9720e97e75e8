package app.share6;

import app.sticker.ThreadUtils;
import app.sticker.UriUtils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.gms.tasks.Task;

import n8.c_2;
import n8.d_2;
import n8.e_2;
import n8.f_2;
import n8.g_2;
import n8.h_2;

import app.config2.StickerConfig;

import app.service.ServiceLocator;

import db.AppContext;

import logging.Logger;

/**
 * Both public link methods block the caller for up to 5000 ms. Task listeners without an executor
 * run on the main thread, so a call from the main thread waits out the timeout with no result.
 */
public class DynamicLinkUtils {

    /**
     * The countdown happens on every path, so a failed task releases the waiter early with the
     * holder left null.
     */
    private static void onShortLinkComplete(ThreadUtils.Holder holder, ThreadUtils.CountDownGate countDownGate, Task task) {
        if (task.isSuccessful() && task.getResult() != null) {
            // Short link created
            h_2 shortLink = (h_2) task.getResult();
            Uri shortUri = shortLink.m();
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
     * A null result leaves the holder empty, but the gate is still released.
     */
    private static void onPendingLinkLoaded(ThreadUtils.Holder holder, ThreadUtils.CountDownGate countDownGate, g_2 pendingDynamicLink) {
        if (pendingDynamicLink != null) {
            holder.setValue(pendingDynamicLink.a());
        }
        countDownGate.countDown();
    }


    /**
     * Returns null when the lookup fails, yields nothing, or exceeds 5000 ms.
     */
    public static Uri shortenUri(Uri uriIn) {
        ThreadUtils.CountDownGate countDownGate = ThreadUtils.newCountDownGate(1);
        ThreadUtils.Holder holder = new ThreadUtils.Holder<>();
        f_2.d().c(uriIn)
                .addOnSuccessListener(pendingDynamicLink -> onPendingLinkLoaded(holder, countDownGate, pendingDynamicLink))
                .addOnFailureListener(e -> onLinkFailure(countDownGate, e));

        countDownGate.await(5000);

        return (Uri) holder.getValue();
    }

    public static Pair<Boolean, String> generateShareLink(LinkType linkType, String id, String backupId) {
        return generateLink(linkType, id, backupId, "share");
    }


    /**
     * A non-empty backupLinkId replaces linkId everywhere. With linkId "a" and backup "b", both
     * the fallback and the analytics use "b". The result is (true, short link) or (false, fallback
     * URI).
     */
    public static Pair<Boolean, String> generateLink(LinkType linkType, String linkId, String backupLinkId, String source) {
        ThreadUtils.CountDownGate countDownGate = ThreadUtils.newCountDownGate(1);
        ThreadUtils.Holder<String> holder = new ThreadUtils.Holder<>();

        String realLinkId = TextUtils.isEmpty(backupLinkId) ? linkId : backupLinkId;
        Uri fallbackUri = buildBaseUri(linkType, realLinkId);

        buildDynamicLink(linkType, fallbackUri, realLinkId, source).a(2)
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
     * linkId is the already-resolved id, so analyticsParams and fallbackUri name the same item.
     */
    private static c_2 buildDynamicLink(LinkType linkType, Uri fallbackUri, String linkId, String source) {
        c_2 builder = f_2.d().a();
        n8.b androidParams = new n8.b.a_2(AppContext.get().getPackageName()).a();
        e_2 socialParams = new e_2.a_2(ServiceLocator.get(StickerConfig.class).getAvatar()).a();
        d_2 analyticsParams = new d_2.a_2()
                .e(source)
                .d("link")
                .c(linkId)
                .b(linkType.getPath())
                .a();

        return builder.c("https://links.example/l/")
                .b(androidParams)
                .e(socialParams)
                .d(analyticsParams).f(fallbackUri);
    }

    /**
     * Each type appends the id after its own path prefix. OTHER ignores linkId and parses the
     * configured category instead.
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
     * The exception is dropped. Only the gate is released, so the caller sees a null value.
     */
    private static void onLinkFailure(ThreadUtils.CountDownGate countDownGate, Exception e) {
        countDownGate.countDown();
    }

    /**
     * Each path string is passed to analyticsParams in buildDynamicLink.
     */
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
