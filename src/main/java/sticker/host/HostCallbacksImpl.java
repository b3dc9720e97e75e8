/*
 * Maps each ShareActions request from the shared sticker code onto this app's own helpers: opening
 * stickers, packs and deep links, shortening links, reporting whether the share sheet is enabled
 * and whether WhatsApp is installed, and resolving MIME types. openPackPage, sendBroadcast,
 * shareWithExtras and both URI permission methods have empty bodies, so calls to them have no
 * effect.
 */
package sticker.host;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config.ConfigLoader;

import com.bratelio.sticker.pack.PackRepository;

import db.AppContext;

import android.webkit.MimeTypeMap;

import app.sticker.PackInstallChecker;

import app.share3.ShareActions;

import app.deeplink.ContentOpener;

import app.share6.DynamicLinkUtils;

import app.api.OnlinePackApi;

/**
 * Host-side ShareActions; the methods with bodies forward to ContentOpener, DynamicLinkUtils,
 * ConfigLoader, MimeTypeMap or PackInstallChecker.
 */
public class HostCallbacksImpl implements ShareActions {

    @Override
    public void logEvent(@NonNull String eventName) {
        // The given string is used as a pack id: a pack PackRepository already finds locally
        // returns early, and only an unknown id leads to fetchPackInfo.
        if (PackRepository.findPack(AppContext.getContext(), eventName) != null) {
            return;
        }
        OnlinePackApi.fetchPackInfo(eventName, 0);
    }

    @Override
    public void openStore(@NonNull Context context, @NonNull String stickerId, @NonNull String portal) {
        ContentOpener.openStickerById(context, stickerId, portal);
    }

    @Override
    public void openPackPage(@NonNull Context context, @NonNull String androidPkg, @NonNull String packName) {

    }

    @Nullable
    @Override
    public Uri toProviderUri(@NonNull Uri uri) {
        // May return null, as the annotation allows.
        return DynamicLinkUtils.shortenUri(uri);
    }

    @Override
    public void shareFile(@NonNull Context context, @NonNull Uri shareUri, @NonNull String referrer) {
        ContentOpener.openDeepLink(context, shareUri, referrer);
    }

    @Override
    public boolean isSupported() {
        return ConfigLoader.getInstance().isShareActionSheetEnabled();
    }

    @Override
    public boolean isInstalled() {
        // True when PackInstallChecker finds any WhatsApp package on the device.
        return PackInstallChecker.findWhatsAppPackage(AppContext.getContext()) != null;
    }

    @Override
    public void sendIntent(@NonNull Context context, @NonNull String packId, @NonNull String portal) {
        ContentOpener.openPackById(context, packId, portal);
    }

    @Override
    public void sendBroadcast(@NonNull Context context, @NonNull String outputFilePath, @NonNull String tag) {

    }

    @Override
    public String getMimeType(String outputFilePath) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(outputFilePath));
        return type != null ? type : "*/*";
    }

    @Override
    public void shareWithExtras(@NonNull Context context, @NonNull String pkg, @NonNull Uri shareUri, @NonNull String mime, @NonNull Bundle extras) {

    }

    @Override
    public void grantUriPermission(@NonNull Context context, @NonNull Uri localUri, @NonNull String pkg) {

    }

    @Override
    public void revokeUriPermission(@NonNull Context context, @NonNull Uri localUri, @NonNull String pkg) {

    }
}
