/*
 * Serves sticker pack metadata, sticker lists and sticker image files to other apps through a
 * content provider. Packs come from a bundled contents.json plus user-created packs, and are
 * cached lazily in stickerPacks. query answers metadata and sticker-list URIs only for an
 * allow-list of callers, and each allowed query also runs push-rotation logic that picks the next
 * push-enabled app. insert, update and delete change the cached list, persist user-created packs
 * through UgcPackHelper and add entries to the shared static UriMatcher. openAssetFile serves pack
 * files from assets, falling back to openFile, which copies the asset into the files directory and
 * opens it read-only.
 */
package com.bratelio.sticker.pack;

import app.sticker.CollectionUtils;
import app.sticker.FileUtils;
import text.StringUtils;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config2.StickerConfig;
import app.helpers.KeyboardHelper;
import app.sticker3.UgcPackHelper;

import com.google.gson.Gson;
import com.calrolin.libs.stickerpackuser.R;
import com.bratelio.sticker.pojo.PackOnlineInfo;
import com.bratelio.sticker.pojo.Sticker;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.utils.extensions.StickerPackExtensionKt;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;
import app.service.ServiceLocator;
import db.AppContext;
import analytics.Analytics;
import storage.KeyValueStore;
import prefs.PackPreferences;
import repair.StickerFileChecker;
import repair.RepairTracker;
import usertype.UserTypeHelper;

public class StickerContentProvider extends ContentProvider {

    /**
     * Built when the class loads from the same configured authority that onCreate registers, so it
     * resolves to the all-packs metadata route (code 1).
     */
    public static Uri metadataUri = new Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority(ServiceLocator.get(StickerConfig.class).getDescription())
            .appendPath("metadata")
            .build();
    /**
     * Regenerated each time the class loads, so only code holding this exact string from the same
     * process can trigger delete's clear-everything branch.
     */
    public static final String deleteAllToken = UUID.randomUUID() + "-DELETE-ALL";
    private static final String TAG = "StickerProvider";
    /**
     * -1 is the no-match code. Route codes are 1 all metadata, 2 one pack's metadata, 3 sticker
     * list, 4 sticker asset, 5 tray asset and 6 stickers_file. The matcher is static, so entries
     * added by onCreate, insert and update are shared by every instance and are never removed.
     */
    private static UriMatcher uriMatcher = new UriMatcher(-1);
    static String memeName = "meme";
    static String stickerStyleName = "sticker.style";
    /**
     * Static, so the WA_Session_Start event is logged at most once per process, however many
     * queries arrive.
     */
    private static final AtomicBoolean sessionStarted = new AtomicBoolean(false);
    /**
     * Null means not loaded yet. getStickerPacks fills it on demand, and update resets it to null
     * to force a reload from storage.
     */
    private List<StickerPack> stickerPacks;

    /**
     * Keeps the first length characters and appends "...". For example, truncate("Funny Cats
     * Collection", 13) gives "Funny Cats Co...", while a 13-character name is returned unchanged.
     * str must be non-null.
     */
    private String truncate(String str, int length) {
        if (str.length() > length) {
            str = str.substring(0, length) + "...";
        }
        return str;
    }

    @Override
    public boolean onCreate() {
        try {
            Logger.info(TAG, "onCreate: ");
            final String authority = ServiceLocator.get(StickerConfig.class).getDescription();
            // The authority has to begin with this app's package name. The exception is caught
            // below, so a wrong authority makes onCreate report failure instead of crashing.
            if (!StringUtils.startsWith(authority, getContext().getPackageName())) {
                throw new IllegalStateException("your authority (" + authority + ") for the content provider should start with your package name: " + getContext().getPackageName());
            }
            //the call to get the metadata for the sticker packs.
            uriMatcher.addURI(authority, "metadata", 1);

            //the call to get the metadata for single sticker pack. * represent the identifier
            uriMatcher.addURI(authority, "metadata/*", 2);

            //gets the list of stickers for a sticker pack, * respresent the identifier.
            uriMatcher.addURI(authority, "stickers/*", 3);

            //gets the list of stiker files
            uriMatcher.addURI(authority, "stickers_file/*", 6);

            // Triggers getStickerPacks, so the pack list is loaded during onCreate and every
            // listed tray and sticker file gets its own exact-path matcher entry.
            registerAssetUris(authority);

            return true;
        } catch (Throwable t) {
            // Any failure, including the authority check above, leaves the provider reporting that
            // it did not start.
            return false;
        }
    }

    /**
     * Opens identifier/fileName from assets. It returns null for names starting with sticker_ and
     * when openFd throws, for example for a missing asset, so openAssetFile falls back to the
     * files-directory copy.
     */
    private AssetFileDescriptor openAssetDescriptor(@NonNull Uri uri, @NonNull AssetManager am, @NonNull String fileName, @NonNull String identifier) {
        try {
            if (StringUtils.startsWith(fileName, "sticker_")) {
                return null;
            }
            return am.openFd(identifier + "/" + fileName);
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Uses the last path segment as the pack identifier and returns a one-row cursor for the first
     * matching pack, built with isTray true.
     */
    private Cursor queryPackById(@NonNull Uri uri) {
        String identifier = uri.getLastPathSegment();
        for (StickerPack pack : getStickerPacks()) {
            if (StringUtils.equals(identifier, pack.getIdentifier())) {
                return buildPackInfoCursor(uri, Collections.singletonList(pack), true);
            }
        }
        // An unknown identifier still yields a cursor with all columns and zero rows, not null.
        return buildPackInfoCursor(uri, new ArrayList<StickerPack>(), true);
    }

    private AssetFileDescriptor openStickerAsset(Uri uri) throws IllegalArgumentException {
        final Context context = Objects.requireNonNull(getContext());
        AssetManager am = context.getAssets();
        final List<String> pathSegments = uri.getPathSegments();
        if (pathSegments.size() != 3) {
            throw new IllegalArgumentException("path segments should be 3, uri is: " + uri);
        }
        String fileName = pathSegments.get(pathSegments.size() - 1);
        final String identifier = pathSegments.get(pathSegments.size() - 2);
        if (TextUtils.isEmpty(identifier)) {
            throw new IllegalArgumentException("identifier is empty, uri: " + uri);
        }
        if (TextUtils.isEmpty(fileName)) {
            throw new IllegalArgumentException("file name is empty, uri: " + uri);
        }

        //making sure the file that is trying to be fetched is in the list of stickers.
        for (StickerPack stickerPack : getStickerPacks()) {
            // The tray image is checked before the stickers, and only packs whose identifier
            // matches are searched.
            if (identifier.equals(stickerPack.getIdentifier())) {
                if (fileName.equals(stickerPack.getTrayImageFile())) {
                    return openAssetDescriptor(uri, am, fileName, identifier);
                } else {
                    for (Sticker sticker : stickerPack.getStickers()) {
                        if (fileName.equals(sticker.getImageFileName())) {
                            return openAssetDescriptor(uri, am, fileName, identifier);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds one PushApp per app and returns the one with the greatest lastPushTime, keeping the
     * earliest on ties because the test is a strict greater-than. For example, A=0, B=1000, C=500
     * returns B. The list must be non-empty and at least one entry must survive parsing, or get(0)
     * throws.
     */
    @NonNull
    private PushApp findLastPushApp(List<String> notInstalledApps) {
        List<PushApp> allPushApp = new ArrayList<>();
        for (String app : notInstalledApps) {
            String json = PackPreferences.getPackValue(getContext(), app, "wa_push_last_app");
            // An app with no stored record counts as never pushed, with time 0.
            if (TextUtils.isEmpty(json)) {
                allPushApp.add(new PushApp(app, 0));
            } else {
                try {
                    // A record that fails to parse is skipped, so that app takes no part in the
                    // comparison.
                    allPushApp.add(new Gson().fromJson(json, PushApp.class));
                } catch (Exception e) {
                }
            }
        }
        PushApp lastPushApp = allPushApp.get(0);
        for (PushApp it : allPushApp) {
            if (it.lastPushTime > lastPushApp.lastPushTime) {
                lastPushApp = it;
            }
        }
        return lastPushApp;
    }

    /**
     * Reads a JSON array of app ids from the config and keeps, in array order, each id that passes
     * every check. The order matters because pushToApp rotates through this list. A JSON error for
     * one app skips only that app. Any other failure is logged and returns the ids collected so
     * far.
     */
    @NonNull
    private List<String> getPushEnabledApps() {
        List<String> pushEnabledApps = new ArrayList<>();
        try {
            String installedApps = ServiceLocator.get(StickerConfig.class).getAuthToken();
            JSONArray stickerPackList = new JSONArray(installedApps);
            for (int i = 0; i < stickerPackList.length(); i++) {
                String appId = stickerPackList.getString(i);
                String ifStartNet = PackPreferences.getPackValue(getContext(), appId, "wa_push_last_app");
                // Only apps that already have a wa_push_last_app value are considered at all.
                if (ifStartNet != null) {
                    String config = PackPreferences.getPackSession(getContext(), appId, "wa_session_push");
                    boolean isInstalled = PackPreferences.isPackActive(getContext(), appId);
                    try {
                        JSONObject jsonObject = new JSONObject(config);
                        boolean pushEnable = jsonObject.optBoolean("enable", false);
                        String checkAdd = PackPreferences.getPackValue(getContext(), appId, "pack_activated_once");
                        Logger.info(TAG, "pack_activated_once = " + checkAdd);
                        boolean hadAddToWA = checkAdd != null && checkAdd.equals("true");
                        Logger.info(TAG, "hadAddToWA = " + hadAddToWA);
                        // All three conditions must hold: the wa_session_push JSON has enable set
                        // to true, the pack is active, and pack_activated_once is exactly "true".
                        if (pushEnable && isInstalled && hadAddToWA) {
                            pushEnabledApps.add(appId);
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "getPushEnabledApps error.", e);
        }
        return pushEnabledApps;
    }

    /**
     * Writes one row per pack. Each builder.add call must stay in the same order as the column
     * array, so adding or moving a column needs a matching change to the adds. Store links come
     * from PackOnlineInfo, not from the pack's own fields. If a row throws, the error is logged
     * and the cursor keeps the rows built before the failure.
     */
    @SuppressLint("Range")
    @NonNull
    private Cursor buildPackInfoCursor(@NonNull Uri uri, @NonNull List<StickerPack> list, boolean isTray) {
        MatrixCursor cursor = new MatrixCursor(new String[]{
                "sticker_pack_identifier",
                "sticker_pack_name",
                "sticker_pack_publisher",
                "sticker_pack_icon",
                "android_play_store_link",
                "ios_app_download_link",
                "sticker_pack_publisher_email",
                "sticker_pack_publisher_website",
                "sticker_pack_privacy_policy_website",
                "sticker_pack_license_agreement_website",
                "sticker_pack_pkg_name",
                "image_data_version",
                "whatsapp_will_not_cache_stickers",
                "animated_sticker_pack"});
        try {
            for (StickerPack pack : list) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                builder.add(pack.getIdentifier());
                // The name is cut to 13 characters and the publisher to 17, each with "..."
                // appended.
                builder.add(truncate(pack.getName(), 13));
                // isTray is true only for the single-pack query, so the default publisher string
                // replaces the real one only there, and only when the config reports loaded.
                if (ServiceLocator.get(StickerConfig.class).isLoaded() && isTray) {
                    builder.add(AppContext.get().getString(R.string.default_publisher));
                } else {
                    builder.add(truncate(pack.getPublisher(), 17));
                }
                builder.add(pack.getTrayImageFile());
                builder.add(PackOnlineInfo.create(pack.getIdentifier()).getAndroidUrl());
                builder.add(PackOnlineInfo.create(pack.getIdentifier()).getIOSUrl());
                builder.add(pack.getPublisherEmail());
                builder.add(pack.getPublisherWebsite());
                builder.add(pack.getPrivacyPolicyWebsite());
                builder.add(pack.getLicenseAgreementWebsite());
                builder.add(pack.getPkgName());
                builder.add(pack.getImageDataVersion());
                // Booleans are exposed as 1 or 0 integer columns.
                builder.add(pack.isAvoidCache() ? 1 : 0);
                builder.add(pack.isAnimatedStickerPack() ? 1 : 0);
            }
        } catch (Exception e) {
            Logger.error(TAG, "getStickerPackInfo: ", e);
        }
        // Lets observers registered on this uri be told about changes through the ContentResolver.
        cursor.setNotificationUri(Objects.requireNonNull(getContext()).getContentResolver(), uri);
        return cursor;
    }

    /**
     * Adds a row for every sticker of every pack whose identifier matches, joining emojis with
     * commas, so ["😀","😂"] becomes "😀,😂". The animated flag comes from the pack, not the sticker.
     * An unknown identifier gives an empty cursor.
     */
    @NonNull
    private Cursor buildStickersCursor(@NonNull Uri uri) {
        String identifier = uri.getLastPathSegment();
        MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_file_name", "sticker_emoji", "is_animated_sticker"});
        for (StickerPack stickerPack : this.getStickerPacks()) {
            if (StringUtils.equals(identifier, stickerPack.getIdentifier())) {
                for (Sticker sticker : stickerPack.getStickers()) {
                    cursor.addRow(new Object[]{sticker.getImageFileName(), TextUtils.join(",", sticker.getEmojis()), stickerPack.isAnimatedStickerPack() ? 1 : 0});
                }
            }
        }
        cursor.setNotificationUri(Objects.requireNonNull(getContext()).getContentResolver(), uri);
        return cursor;
    }

    /**
     * Passes isTray false, so every row carries the pack's own truncated publisher.
     */
    private Cursor buildAllPacksCursor(@NonNull Uri uri) {
        return buildPackInfoCursor(uri, getStickerPacks(), false);
    }

    /**
     * Handles only route 6. The named asset is copied into the app's files directory on first
     * request and reused afterwards, then checked for repair and opened read-only whatever mode
     * was asked for.
     */
    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        switch (uriMatcher.match(uri)) {
            case 6:
                // Segment 1 is the name after stickers_file. The matcher's * matches exactly one
                // segment, but getPathSegments returns decoded text.
                String fileName = uri.getPathSegments().get(1);
                // the decoded segment must not leave the files directory
                if (fileName.contains("/") || fileName.equals("..")) {
                    return null;
                }
                // An existing copy is served as is, so a changed asset is not picked up while the
                // old copy remains.
                File file = new File(getContext().getFilesDir(), fileName);
                if (!file.exists()) {
                    // The asset stream opens first, so a missing asset throws before any output
                    // file is created. ParcelFileDescriptor.open below then fails with
                    // FileNotFoundException.
                    try (InputStream inputStream = getContext().getAssets().open(fileName);
                         BufferedInputStream bis = new BufferedInputStream(inputStream);
                         FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                        int data = 0;
                        byte[] buffer = new byte[1024];
                        while ((data = bis.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, data);
                        }
                        fileOutputStream.flush();
                    } catch (IOException ex) {
                        Logger.info(TAG, ex.getMessage());
                        // Removes a partial copy so later calls do not treat it as a valid cached
                        // file.
                        file.delete();
                    }
                }
                // Runs on every open, not only on fresh copies.
                repairStickerFile(file);
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            default:
                return null;
        }
    }

    /**
     * Checks only .webp files whose name does not contain "empty". Broken files are recorded with
     * RepairTracker before the repair is tried. Every failure is logged and swallowed, so the file
     * is served either way.
     */
    private void repairStickerFile(@NonNull File file) {
        try {
            final String ext = FileUtils.getExtension(file);
            if (!"webp".equalsIgnoreCase(ext)) return;
            final String fileName = file.getName();
            if (fileName.contains("empty")) return; //empty file
            if (!StickerFileChecker.isBroken(file)) return;
            RepairTracker.log(file.getName());
            try {
                StickerFileChecker.repair(file);
                Logger.info(TAG, "repairSticker. Sticker repaired successfully: " + fileName);
            } catch (Exception e) {
                Logger.logError(TAG, "repairSticker. Failed to repair sticker: " + fileName, e);
            }
        } catch (Exception e) {
            Logger.logError(TAG, "repairSticker. Unknown error encountered while repairing sticker: " + file.getName(), e);
        }
    }

    /**
     * Registers one exact path per tray image (code 5) and per sticker (code 4). Files not listed
     * in any pack get no match, so openAssetFile returns null for them.
     */
    private void registerAssetUris(String authority) {
        for (StickerPack pack : getStickerPacks()) {
            uriMatcher.addURI(authority, "stickers_asset/" + pack.getIdentifier() + "/" + pack.getTrayImageFile(), 5);
            for (Sticker sticker : pack.getStickers()) {
                uriMatcher.addURI(authority, "stickers_asset/" + pack.getIdentifier() + "/" + sticker.getImageFileName(), 4);
            }
        }
    }

    /**
     * Passes only when getCallingPackage returns a package in this five-entry list, which includes
     * this app. A null caller or an exception gives false. query is the only method here that
     * consults it.
     */
    private boolean isCallerAllowed() {
        List packs = new ArrayList<>();
        packs.add("com.whatsapp");
        packs.add("com.whatsapp.w4b");
        packs.add("com.gbwhatsapp");
        packs.add("com.stickerstudio.keyboard");
        packs.add(getContext().getPackageName());
        String caller = null;
        boolean valid = false;
        try {
            caller = getCallingPackage();
            valid = caller != null && packs.contains(caller);
        } catch (Exception e) {
        }
        Logger.info(TAG, "Caller: " + caller + ", isValid: " + valid);
        return valid;
    }

    /**
     * The cursor MIME types use the Android dir/item convention with the authority embedded. Tray
     * images are reported as PNG and stickers as WebP. Unknown routes throw.
     */
    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1: {
                return "vnd.android.cursor.dir/vnd." + ServiceLocator.get(StickerConfig.class).getDescription() + ".metadata";
            }
            case 2: {
                return "vnd.android.cursor.item/vnd." + ServiceLocator.get(StickerConfig.class).getDescription() + ".metadata";
            }
            case 3: {
                return "vnd.android.cursor.dir/vnd." + ServiceLocator.get(StickerConfig.class).getDescription() + ".stickers";
            }
            case 4: {
                return "image/webp";
            }
            case 5: {
                return "image/png";
            }
            case 6: {
                return "image/webp";
            }

            default: {
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }
    }

    /**
     * Clears the current list in place, which also affects any caller still holding it, then
     * reparses everything. User-created packs are reversed and put first, so stored [u1, u2] and
     * asset [a1] become [u2, u1, a1]. Finally every pack's store links are overwritten from
     * PackOnlineInfo.
     */
    @SuppressLint("Range")
    private synchronized void loadStickerPacks(@NonNull Context context) {
        if (!CollectionUtils.isEmpty(stickerPacks)) {
            stickerPacks.clear();
        }
        try {
            // If parsing throws, stickerPacks stays as the cleared old list, or stays null and is
            // replaced just below.
            stickerPacks = StickerPackParser.parseStickerPackList(context.getAssets().open("contents.json"));
        } catch (Exception e) {
            Logger.warn(TAG, "contents.json file has some issues: " + e.getMessage(), e);
        }

        if (stickerPacks == null) {
            stickerPacks = new ArrayList<>();
        }
        // 加载自定义的 Sticker Packs
        try {
            final String contentsJson = UgcPackHelper.ensureUgcPacks();
            final List<StickerPack> ugcStickerPacks = StickerPackParser.parseStickerPackList(new ByteArrayInputStream(contentsJson.getBytes()));
            Collections.reverse(ugcStickerPacks);
            stickerPacks.addAll(0, ugcStickerPacks);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }

        if (stickerPacks == null) {
            stickerPacks = new ArrayList<>();
        }
        for (StickerPack stickerPack : stickerPacks) {
            stickerPack.setAndroidPlayStoreLink(PackOnlineInfo.create(stickerPack.getIdentifier()).getAndroidUrl());
            stickerPack.setIosAppStoreLink(PackOnlineInfo.create(stickerPack.getIdentifier()).getIOSUrl());
        }
    }

    /**
     * Loads at most once until something resets the field to null, and returns the live list
     * rather than a copy. A failure, including a missing context, caches an empty list, so there
     * is no retry until update clears it.
     */
    public synchronized List<StickerPack> getStickerPacks() {
        if (stickerPacks == null) {
            try {
                final Context context = Objects.requireNonNull(getContext());
                loadStickerPacks(context);
            } catch (Throwable e) {
                Logger.warn(TAG, "getStickerPackList: ", e);
                stickerPacks = new ArrayList<>();
            }
        }
        return stickerPacks;
    }

    /**
     * Ignores the uri, and the selection decides everything. The delete-all token clears the cache
     * and the stored ugc_packs entry and returns the previous pack count, asset packs included. A
     * ugc_ identifier removes that pack. Every other selection returns 0.
     */
    @Override
    @SuppressLint("Range")
    public int delete(@NonNull Uri uri, @Nullable String selection, String[] selectionArgs) {
        Logger.info(TAG, "delete. uri=" + uri + ", selection=" + selection + ", selectionArgs=" + Arrays.toString(selectionArgs));
        try {
            if (stickerPacks == null) {
                stickerPacks = getStickerPacks();
            }
            if (deleteAllToken.equals(selection)) {
                int size = stickerPacks.size();
                stickerPacks.clear();
                KeyValueStore.getInstance().remove("ugc_packs");
                return size;
            }

            if (!StringUtils.isEmpty(selection) && StringUtils.startsWith(selection, "ugc_")) {
                for (StickerPack stickerPack : stickerPacks) {
                    if (StringUtils.equals(stickerPack.getIdentifier(), selection)) {
                        // Returning right after remove ends the iteration, so the loop does not
                        // continue over the modified list.
                        stickerPacks.remove(stickerPack);
                        // The pack is already gone from memory here, so a failed removal from
                        // storage still returns 0 with the in-memory copy dropped.
                        if (!UgcPackHelper.removeUgcPack(stickerPack, selection)) return 0;
                        return 1;
                    }
                }
                return 0;
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }

        return 0;
    }

    @SuppressLint("Range")
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        Logger.info(TAG, "insert. uri=" + uri + ", values=" + values);
        String packJson = values.getAsString("pack_json");
        try {
            if (stickerPacks == null) {
                stickerPacks = getStickerPacks();
            }
            StickerPack pack = StickerPackParser.parseStickerPack(new ByteArrayInputStream(packJson.getBytes()));
            pack.setAndroidPlayStoreLink(PackOnlineInfo.create(pack.getIdentifier()).getAndroidUrl());
            pack.setIosAppStoreLink(PackOnlineInfo.create(pack.getIdentifier()).getIOSUrl());
            pack.setImageDataVersion("1");
            // API 30 and above always clears avoid-cache. Below that it is forced on for
            // identifiers starting with "box" or when the config reports loaded, otherwise the
            // parsed value stays.
            if (Build.VERSION.SDK_INT > 29) {
                pack.setAvoidCache(false);
            } else {
                if (StringUtils.startsWith(pack.getIdentifier(), "box") || ServiceLocator.get(StickerConfig.class).isLoaded()) {
                    pack.setAvoidCache(true);
                }
            }

            final String authority = ServiceLocator.get(StickerConfig.class).getDescription();
            // Without these entries the new pack's files would not match, and openAssetFile would
            // return null for them.
            uriMatcher.addURI(authority, "stickers_asset/" + pack.getIdentifier() + "/" + pack.getTrayImageFile(), 5);
            for (Sticker sticker : pack.getStickers()) {
                uriMatcher.addURI(authority, "stickers_asset/" + pack.getIdentifier() + "/" + sticker.getImageFileName(), 4);
            }
            stickerPacks.add(0, pack);
            // 保存到本地
            UgcPackHelper.saveToUgcPacks(pack);
            Logger.info(TAG, "insert: " + pack.toString());
            return new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority(ServiceLocator.get(StickerConfig.class).getDescription())
                    .appendPath("metadata")
                    .appendPath(pack.getIdentifier())
                    .build();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return null;
    }

    /**
     * Null values only drop the cache and return 0. Otherwise the parsed pack is normalised,
     * persisted and returns 1, and the cache is cleared so the next read reloads everything from
     * storage.
     */
    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Logger.info(TAG, "update. uri=" + uri + ", values=" + values + ", selection=" + selection + ", selectionArgs=" + Arrays.toString(selectionArgs));
        if (values == null) {
            stickerPacks = null;
            return 0;
        }

        String packJson = values.getAsString("pack_json");
        try {
            if (stickerPacks == null) {
                stickerPacks = getStickerPacks();
            }
            StickerPack pack = StickerPackParser.parseStickerPack(new ByteArrayInputStream(packJson.getBytes()));
            pack.setAndroidPlayStoreLink(PackOnlineInfo.create(pack.getIdentifier()).getAndroidUrl());
            pack.setIosAppStoreLink(PackOnlineInfo.create(pack.getIdentifier()).getIOSUrl());
            // Bumps a numeric version so readers see changed images, for example "3" becomes "4".
            // Non-numeric versions are left unchanged.
            if (StringUtils.isNumeric(pack.getImageDataVersion())) {
                pack.setImageDataVersion(String.valueOf(Integer.parseInt(pack.getImageDataVersion()) + 1));
            }
            if (Build.VERSION.SDK_INT > 29) {
                pack.setAvoidCache(false);
            } else {
                if (StringUtils.startsWith(pack.getIdentifier(), "box") || ServiceLocator.get(StickerConfig.class).isLoaded()) {
                    pack.setAvoidCache(true);
                }
            }

            final String authority = ServiceLocator.get(StickerConfig.class).getDescription();
            uriMatcher.addURI(authority, "stickers_asset/" + pack.getIdentifier() + "/" + pack.getTrayImageFile(), 5);
            // Collects the placeholder stickers whose file names contain empty_sticker, in pack
            // order.
            List<Sticker> emptyList = new ArrayList<>();
            for (Sticker sticker : pack.getStickers()) {
                if (StringUtils.contains(sticker.getImageFileName(), "empty_sticker")) {
                    emptyList.add(sticker);
                }
                uriMatcher.addURI(authority, "stickers_asset/" + pack.getIdentifier() + "/" + sticker.getImageFileName(), 4);
            }
            // Trims placeholders while keeping at least 3 stickers plus one for each brand_preset
            // sticker. For example, 10 stickers with 2 brand_preset and 4 empty gives 10 - 5 = 5,
            // then min(5, 4) = 4, so all 4 placeholders go. With 6 stickers, 1 brand_preset and 3
            // empty, 6 - 4 = 2, so only the first two go.
            int count = 3;
            for (Sticker sticker : pack.getStickers()) {
                if (StringUtils.startsWith(sticker.getImageFileName(), "brand_preset")) {
                    count++;
                }
            }
            count = pack.getStickers().size() - count;
            count = Math.min(count, emptyList.size());
            if (count > 0) {
                pack.getStickers().removeAll(emptyList.subList(0, count));
            }
            // Adds the pack only when no cached pack has its identifier. The cache is discarded a
            // few lines later anyway.
            boolean exist = false;
            for (StickerPack stickerPack : stickerPacks) {
                exist = TextUtils.equals(stickerPack.getIdentifier(), pack.getIdentifier());
                if (exist) {
                    break;
                }
            }
            if (!exist) {
                stickerPacks.add(0, pack);
            }
            // 保存到本地
            UgcPackHelper.saveToUgcPacks(pack);
            Logger.info(TAG, "update: " + pack.toJson());
            // Forces getStickerPacks to reload from contents.json and the stored user packs on
            // next use.
            stickerPacks = null;
            if (UserTypeHelper.isSmartPackEnabled() && StickerPackExtensionKt.isBoxSeparatePack(pack)) {
                KeyboardHelper.updateSmartPack(pack);
            }
            return 1;
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        return 0;
    }

    /**
     * Routes 4 and 5 try the bundled asset first, then fall back to the files-directory copy named
     * by the last segment. Route 6 goes straight to openFile. A length of -1 means unknown length,
     * so the whole file is exposed. Failures are logged and give null.
     */
    @Override
    @SuppressLint("Range")
    @Nullable
    public AssetFileDescriptor openAssetFile(@NonNull Uri uri, @NonNull String mode) {
        int type = uriMatcher.match(uri);
        switch (type) {
            case 4:
            case 5: {
                AssetFileDescriptor descriptor = openStickerAsset(uri);
                if (descriptor == null) {
                    try {
                        ParcelFileDescriptor pfd = openFile(new Uri.Builder()
                                .scheme(ContentResolver.SCHEME_CONTENT)
                                .authority(ServiceLocator.get(StickerConfig.class).getDescription())
                                .appendPath("stickers_file")
                                .appendPath(uri.getLastPathSegment())
                                .build(), mode);
                        if (pfd == null) {
                            return null;
                        }
                        return new AssetFileDescriptor(pfd, 0L, -1L);
                    } catch (Exception ex) {
                        Logger.error(TAG, "openAssetTray: ", ex);
                    }
                }
                return descriptor;
            }
            case 6: {
                try {
                    ParcelFileDescriptor pfd = openFile(uri, mode);
                    if (pfd == null) {
                        return null;
                    }
                    return new AssetFileDescriptor(pfd, 0L, -1L);
                } catch (Exception ex) {
                    Logger.error(TAG, "openAssetSticker: ", ex);
                    return null;
                }
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Callers outside the allow-list get null. For allowed callers, push logic runs before
     * routing, and its errors never change the result. Only routes 1 to 3 are answered here, and
     * any other uri, including the file routes, throws.
     */
    @SuppressLint("Range")
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Logger.info(TAG, "query. uri=" + uri + ", projection=" + Arrays.toString(projection) + ", selection=" + selection + ", selectionArgs=" + Arrays.toString(selectionArgs) + ", sortOrder=" + sortOrder);
        if (!isCallerAllowed()) {
            return null;
        }

        try {
            sendNotification();
        } catch (Exception e) {
            Logger.error(TAG, "sendNotification error", e);
        }

        switch (uriMatcher.match(uri)) {
            // the meta data returned in this cursor will be used for all the sticker packs in the app.
            case 1: {
                return buildAllPacksCursor(uri);
            }

            case 2: {
                return queryPackById(uri);
            }

            //this is returning the list of stickers for a sticker pack
            case 3: {
                return buildStickersCursor(uri);
            }

            default: {
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }
    }

    private void sendNotification() {
        Logger.info("Wa_Push", "sendNotification");
        // Queries from this app itself trigger neither the analytics event nor the push logic.
        if (TextUtils.equals(getCallingPackage(), AppContext.get().getPackageName())) {
            return;
        }
        if (sessionStarted.compareAndSet(false, true)) {
            Logger.info("Wa_Push", "WA_Session_Start");
            Analytics.logEvent("WA_Session_Start");
        }
        List<String> enabledApps = getPushEnabledApps();
        Logger.info("Wa_Push", "enabledApps: " + enabledApps);
        if (enabledApps.isEmpty()) {
            return;
        }
        // Suppression applies only when loadTime is positive, the user type is one of the four
        // listed, startPointHour is positive and priority is 1. For example, with startPointHour
        // 24 and loadTime 10 hours ago, delayCondition is false and no push happens. Once 24 hours
        // have passed, onChanged(2) is called and the push proceeds.
        long startPointHour = ServiceLocator.get(StickerConfig.class).getStartTime();
        boolean isNewUserCondition = startPointHour > 0;
        long loadTime = ServiceLocator.get(StickerConfig.class).getCacheTime();
        boolean hadRemoteCache = loadTime > 0;
        long currTime = System.currentTimeMillis();
        boolean delayCondition = currTime - loadTime >= TimeUnit.HOURS.toMillis(startPointHour);
        int protectedState = ServiceLocator.get(StickerConfig.class).getPriority();
        Logger.info("Wa_Push", "isNewUser = " + hadRemoteCache + " newUserDelayHours = " + startPointHour + " firstEnterAppTime = " + loadTime + " curTime = " + currTime  + " timeCondition = " + delayCondition + " protectedState = " + protectedState);
        if (hadRemoteCache &&
                (UserTypeHelper.isPersonal() || UserTypeHelper.isBusiness()
                        || UserTypeHelper.isFamily() || UserTypeHelper.isCreator())) {
            Logger.info("Wa_Push","new user && personal");
            if (isNewUserCondition) {
                if (!delayCondition && protectedState == 1) {
                    Logger.info("Wa_Push", "new user wa push return");
                    return;
                }
                if (delayCondition && protectedState == 1) {
                    Logger.info("Wa_Push","set new user wa push protect state");
                    ServiceLocator.get(StickerConfig.class).onChanged(2);
                }
            }

            Logger.info("Wa_Push","wa push function invoke");
            pushToApp(enabledApps);
        } else {
            Logger.info("Wa_Push","wa push function invoke");
            pushToApp(enabledApps);
        }
    }

    /**
     * Finds the most recently pushed app and stops while fewer than getDuration minutes have
     * passed. With a 30-minute interval, a push 20 minutes ago stops here. Otherwise it picks the
     * next app and acts only when that app is this package.
     */
    public void pushToApp(List<String> enabledApps) {
        PushApp lastPushApp = findLastPushApp(enabledApps);
        Logger.info(TAG, "lastPushApp: " + lastPushApp);
        long currentTime = System.currentTimeMillis();
        long interval = ServiceLocator.get(StickerConfig.class).getDuration();
        Logger.info(TAG, "sendNotification interval: " + interval);
        if (currentTime - lastPushApp.lastPushTime < TimeUnit.MINUTES.toMillis(interval)) {
            Logger.info(TAG, "currentTime - lastPushApp.lastPushTime < TimeUnit.MINUTES.toMillis(interval)");
            return;
        }

        // Time 0 means no push is recorded, so the same app is kept and stamped with the current
        // time instead of rotating.
        if (lastPushApp.lastPushTime == 0) {
            lastPushApp.lastPushTime = currentTime;
        } else {
            String currApp = lastPushApp.app;
            int index = -1;
            for (int i = 0; i < enabledApps.size(); i++) { //找到要push的app
                if (enabledApps.get(i).equals(currApp)) {
                    index = i;
                    break;
                }
            }
            // Moves to the next app in list order and wraps at the end. For [A, B, C], B gives C
            // and C gives A. A last app missing from the list gives index -1 + 1 = 0, which is A.
            index += 1;
            if (index >= enabledApps.size()) { //循环推送
                index = 0;
            }
            lastPushApp = new PushApp(enabledApps.get(index), currentTime);
        }
        // When the chosen app is another package, nothing is sent or saved here.
        if (getContext().getPackageName().equals(lastPushApp.app)) {
            boolean isAppOpened = ServiceLocator.get(StickerConfig.class).isShown();
            if (isAppOpened) {
                Logger.info(TAG, "isAppOpened: " + isAppOpened);
                return;
            }
            // Skipped while the config reports the app as shown. Otherwise init runs and this app
            // is saved as the latest push target.
            ServiceLocator.get(StickerConfig.class).init(getContext());
            saveLastPushApp(lastPushApp);
            Logger.info(TAG, "pushApp: " + lastPushApp);
        }
    }

    /**
     * Stores a Gson JSON object with the fields app and lastPushTime under the wa_push_last_app
     * key.
     */
    private void saveLastPushApp(PushApp lastPushApp) {
        String json = new Gson().toJson(lastPushApp);
        KeyValueStore.getInstance().putString("wa_push_last_app", json);
    }

    @Keep
    private static class PushApp {
        public PushApp(String app, long lastPushTime) {
            this.app = app;
            this.lastPushTime = lastPushTime;
        }

        String app;
        long lastPushTime;

        @Override
        @NonNull
        public String toString() {
            return "PushApp{" +
                    "app='" + app + '\'' +
                    ", lastPushTime=" + lastPushTime +
                    '}';
        }
    }
}
