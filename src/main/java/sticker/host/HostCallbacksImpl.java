package sticker.host;

import app.sticker.DebugUtils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config.ConfigLoader;

import com.bratelio.sticker.pack.PackRepository;

import db.AppContext;

import de.MimeTypeUtils;

import app.share3.ShareActions;

import app.deeplink.ContentOpener;

import app.share6.DynamicLinkUtils;

import app.api.OnlinePackApi;

/**
 * Host-side HostCallbacks; the methods with bodies forward to ContentOpener, DynamicLinkUtils,
 * ConfigLoader, MimeTypeUtils or DebugUtils.
 */
public class HostCallbacksImpl implements ShareActions {

    /**
     * The argument is treated as a pack id: if a local pack with that id exists, nothing happens;
     * otherwise it is fetched online.
     */
    @Override
    public void logEvent(@NonNull String eventName) {
        if (PackRepository.findPack(AppContext.getContext(), eventName) != null) {
            return;
        }
        OnlinePackApi.fetchPack(eventName, 0);
    }

    @Override
    public void openStore(@NonNull Context context, @NonNull String androidPkg, @NonNull String packName) {
        ContentOpener.openStore(context, androidPkg, packName);
    }

    @Override
    public void openPackPage(@NonNull Context context, @NonNull String androidPkg, @NonNull String packName) {

    }

    @Nullable
    @Override
    public Uri toProviderUri(@NonNull Uri uri) {
        return DynamicLinkUtils.toProviderUri(uri);
    }

    @Override
    public void shareFile(@NonNull Context context, @NonNull Uri shareUri, @NonNull String pkg) {
        ContentOpener.shareFile(context, shareUri, pkg);
    }

    @Override
    public boolean isSupported() {
        // Read from ConfigLoader on every call, so a config update changes the answer without a
        // restart.
        return ConfigLoader.getInstance().isShareSupported();
    }

    @Override
    public boolean isInstalled() {
        // Comes from DebugUtils, not from a package lookup in this class.
        return DebugUtils.isTargetAppInstalled();
    }

    @Override
    public void sendIntent(@NonNull Context context, @NonNull String outputFilePath, @NonNull String tag) {
        ContentOpener.sendFile(context, outputFilePath, tag);
    }

    @Override
    public void sendBroadcast(@NonNull Context context, @NonNull String outputFilePath, @NonNull String tag) {

    }

    @Override
    public String getMimeType(String outputFilePath) {
        return MimeTypeUtils.getMimeType(outputFilePath);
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
