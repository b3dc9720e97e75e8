/*
 * Builds share material for sticker packs and stickers and hands it to other apps. The material is
 * a composed pack preview image, link or photo content for the Facebook share dialog, Instagram
 * feed and story intents, and a plain-text send for any other app. sharePack dispatches on a view
 * id to one of the send methods and logs one analytics event per target. recordShareForPack and
 * recordShareForSticker report share counts to the server, each throttled per item. The plain-text
 * and Instagram senders fall back to the application context when given null and add
 * FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, which the platform requires for
 * launching from other contexts.
 */
package app.helpers;

import app.sticker.BitmapUtils;
import app.sticker.FileUtils;
import app.sticker.ImageLoader;
import text.StringUtils;
import app.sticker.UriUtils;
import app.api.OnlinePackApi;
import app.api.OnlineStickerApi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.URLUtil;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import cache.CacheKeyBuilder;
import bb.FileCopier;
import sharedialog.ShareLauncher;
import db.AppContext;
import analytics.Analytics;
import logging.Logger;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.calrolin.libs.stickerpackuser.R;
import com.bratelio.sticker.pojo.OnlineSticker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class ShareHelper {

    private final static String TAG = "ShareHelper";

    /**
     * Resource ids used as share-target codes. sharePack compares its shareType argument against
     * them, and a value matching none of them shares nothing.
     */
    public final static int shareWhatsAppId = R.id.K;
    public final static int shareInsStoryId = R.id.p;
    public final static int shareInsId = R.id.o;
    public final static int shareFacebookId = R.id.l;
    public final static int shareOtherId = R.id.v;

    public static void warmUp() {
    }

    /**
     * Composes a 720x1280 JPEG preview of a pack from at most six thumbnails and returns the
     * output file, or null when no thumbnail maps to a file.
     */
    public static File genPackImage(String packName, String authorName, List<Uri> thumbs) {
        List<File> stickerImgs = new ArrayList<>();
        for(Uri thumb : thumbs) {
            // A network thumbnail is resolved through ImageLoader to a local file: its own path
            // for a file-scheme URI, otherwise its cached copy. Any other URI maps to a file in
            // the app's files dir named by the cache key of its path. If that file does not exist,
            // decoding below yields null and the image is skipped.
            if (URLUtil.isNetworkUrl(thumb.toString())) {
                Uri uri = ImageLoader.resolveUri(thumb);
                File file;
                if (StringUtils.isEqual(uri.getScheme().toLowerCase(), "file")) {
                    file = new File(uri.getPath());
                } else {
                    file = ImageLoader.getCachedFile(AppContext.getContext(), uri.getPath());
                }
                if (file == null) {
                    continue;
                }
                stickerImgs.add(file);
            } else {
                final String cacheKey = CacheKeyBuilder.build(thumb.getPath()).toKey();
                stickerImgs.add(new File(AppContext.getContext().getFilesDir(), cacheKey));
            }
            // Stops at six images, which is what the 3-by-2 grid below holds.
            if (stickerImgs.size() >= 6) {
                break;
            }
        }
        if (stickerImgs.isEmpty()) {
            return null;
        }
        final String dir = FileUtils.rootPath + File.separator + "stickers/.share";
        FileUtils.ensureDir(dir);
        // Each call writes a new randomly named file, so repeated shares never overwrite one
        // another. deleteOnExit only marks the file for removal when the VM exits.
        File outputFile = new File(dir, UUID.randomUUID() + ".jpg");
        try {
            Resources res = AppContext.getContext().getResources();
            // All coordinates below assume this fixed canvas; text is centered on x = 360, half
            // its width.
            Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.RGB_565);
            bitmap.eraseColor(res.getColor(R.color.a));
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            paint.setTextSize(30);
            paint.setFakeBoldText(true);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(res.getString(R.string.e), 360, 360, paint);
            // The same white paint fills a rounded card spanning x 90 to 630 and y 400 to 910,
            // which backs the pack name, the author and the grid.
            RectF rect= new RectF(90, 400, 630, 910);
            canvas.drawRoundRect(rect, 20, 20, paint);
            paint.setColor(Color.BLACK);
            paint.setTextSize(40);
            // Names longer than 18 characters are cut to their first 18 plus three dots; for
            // example, a 25-character name draws as 18 characters and an ellipsis.
            final String name = packName.length() > 18 ? packName.substring(0, 18) + "..." : packName;
            canvas.drawText(name, 360, 460, paint);
            paint.setColor(Color.GRAY);
            paint.setTextSize(22);
            paint.setFakeBoldText(false);
            canvas.drawText("@" + authorName, 360, 500, paint);

            for(int i = 0; i < stickerImgs.size(); i++) {
                Bitmap b = BitmapFactory.decodeFile(stickerImgs.get(i).getAbsolutePath());
                if (b == null) {
                    continue;
                }
                // Each sticker is scaled to 150 px wide, keeping its aspect ratio, and placed on a
                // 170 px grid three per row. Index 4 is column 1, row 1, so x = 1 * 170 + 115 =
                // 285 and y = 1 * 170 + 550 = 720.
                float scale = 150.0f / b.getWidth();
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                matrix.postTranslate(i % 3 * 170 + 115, (i - i % 3) / 3 * 170 + 550);
                canvas.drawBitmap(b, matrix, paint);
                BitmapUtils.recycle(b);
            }

            FileOutputStream out = new FileOutputStream(outputFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            BitmapUtils.recycle(bitmap);
            outputFile.deleteOnExit();
        } catch (Exception e) {
            Logger.error(TAG, "genPackImg: ", e);
        }
        outputFile.deleteOnExit();
        return outputFile;
    }

    /**
     * Chooses how a Facebook page is opened. An installed app at or above the version-code
     * threshold gets the facewebmodal scheme wrapping the web URL, and an older app gets the
     * page-id scheme. If the package lookup throws, as it does when the app is not installed, the
     * plain web URL is returned.
     */
    public static Uri facebookPageUri(Context context, String pageId) {
        String pageUrl = "https://www.facebook.com/" + pageId;
        PackageManager packageManager = context.getPackageManager();
        try {
            if (packageManager.getPackageInfo("com.facebook.katana", 0).versionCode >= 3002850) {
                String normalizedUrl = "fb://facewebmodal/f?href=" + pageUrl;
                return UriUtils.parseUri(normalizedUrl);
            } else {
                String scheme ="fb://page/" + pageId;
                return UriUtils.parseUri(scheme);
            }
        } catch (Exception e) {
            return UriUtils.parseUri(pageUrl);
        }
    }

    public static void goFacebook(Context context, Uri uri) {
        // Any failure, such as no app handling the URI, is swallowed, so the call then does
        // nothing.
        try {
            Logger.debug(TAG, "goFacebook: " + uri.toString());
            Intent intent1 = new Intent(Intent.ACTION_VIEW);
            intent1.setData(uri);
            if (!(context instanceof Activity)) {
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent1);
        } catch (Exception ignored) {}
    }

    public static void goInstagram(Context context, Uri uri) {
        try {
            PackageManager manager = context.getPackageManager();
            // The launch intent pins the target to the installed app. Without it, a generic VIEW
            // intent lets any handler, such as a browser, open the URI.
            Intent intent = manager.getLaunchIntentForPackage("com.instagram.android");
            if (intent != null) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Throwable ignored3) {
        }
    }

    public static void recordShareForPack(String packId) {
        Logger.debug(TAG, "recordShareForPack: " + packId);
        if (TextUtils.isEmpty(packId)) {
            return;
        }
        // Reports a pack share to the server at most once per minute per pack, keeping the last
        // send time in AppContext under this key. For example, shares at 0 s, 30 s and 70 s send
        // only at 0 s and 70 s.
        final String key = "share_pack_" + packId;
        long latestSharedAt = 0;
        try {
            // A missing or unreadable stored value counts as 0, so the first share is sent.
            Long latest = (Long) AppContext.getValue(key);
            if (latest != null) {
                latestSharedAt = latest;
            }
        } catch (Exception ignored) {}
        final long now = System.currentTimeMillis();
        if (now - latestSharedAt > TimeUnit.MINUTES.toMillis(1L)) {
            OnlinePackApi.operatePack(packId, OnlinePackApi.PackOperation.SHARE);
            // The time is stored only when a report is sent, so shares that are skipped do not
            // extend the window.
            AppContext.putValue(key, now);
            Logger.debug(TAG, "recordShareForPack sending...");
        }
    }

    public static void recordShareForSticker(OnlineSticker sticker) {
        if (sticker == null) {
            return;
        }
        Logger.debug(TAG, "recordShareForSticker: " + sticker.getId());
        // Same one-minute per-item throttle as recordShareForPack, keyed by sticker id.
        final String key = "share_sticker_" + sticker.getId();
        long latestSharedAt = 0;
        try {
            Long latest = (Long) AppContext.getValue(key);
            if (latest != null) {
                latestSharedAt = latest;
            }
        } catch (Exception ignored) {}
        final long now = System.currentTimeMillis();
        if (now - latestSharedAt > TimeUnit.MINUTES.toMillis(1L)) {
            OnlineStickerApi.recordOperation(sticker, OnlineStickerApi.OperationType.SHARE);
            AppContext.putValue(key, now);
            Logger.debug(TAG, "recordShareForSticker sending...");
        }
    }

    public static void sharePack(Context context, int shareType, @Nullable File image, String url, String packId) {
        try {
            // Only the two Instagram targets use image. The WhatsAppHelper and plain-text targets
            // send url, while Facebook builds its own link from packId instead of url.
            if (shareType == shareWhatsAppId) {
                Analytics.logEvent("Share_Pack_WA");
                WhatsAppHelper.shareWhatsAppLinkWithTracking(context, url, new Pair<>("pack", packId));
            } else if (shareType == shareInsStoryId) {
                Analytics.logEvent("Share_Pack_InsStory");
                sendInsStory(context, image, url);
            } else if (shareType == shareInsId) {
                Analytics.logEvent("Share_Pack_Ins");
                sendIns(context, image);
            } else if (shareType == shareOtherId) {
                Analytics.logEvent("Share_Pack_Other");
                sendOther(context, url);
            } else if (shareType == shareFacebookId) {
                Analytics.logEvent("Share_Pack_FB");
                sendFacebook(context, "https://sticker-share.example/p/" + packId);
            }
        } catch (Exception e) {
            // Exceptions from the chosen target are logged here rather than thrown to the caller.
            Logger.error(TAG, "sendPack: ", e);
        }
    }

    public static void sendFacebook(Context context, String link) {
        try {
            if (context == null) {
                context = AppContext.getContext();
            }
            // ShareLauncher takes an Activity, so a context that is not an Activity makes this
            // cast throw. The catch below absorbs it and no dialog is shown.
            Activity activity = (Activity) context;
            final String text = "Tap to download stickers\n" + link;
            ShareLinkContent shareContent = new ShareLinkContent
                    .Builder()
                    .setQuote(text)
                    .setContentUrl(UriUtils.parseUri(link))
                    .build();
            ShareLauncher.launch(activity, shareContent);
        } catch (Exception ignored) {}
    }

    public static void sendOther(Context context, String link) {
        try {
            if (context == null) {
                context = AppContext.getContext();
            }
            // No chooser wraps the intent, so the system's normal intent resolution picks the
            // receiving app.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.e));
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Tap to download sticker\n" + link);
            if (!(context instanceof Activity)) {
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(shareIntent);
        } catch (Exception e1) {
            Logger.error(TAG, "sendImgOther: ", e1);
        }
    }

    public static void sendInsStory(Context context, File file, String uri) {
        // Without an image there is nothing to post, so it returns before touching the context.
        if (file == null) {
            return;
        }
        Logger.debug(TAG, "sendInsStory: " + file.getAbsolutePath());
        if (context == null) {
            context = AppContext.getContext();
        }
        // FileProvider turns the local file into a content URI under this authority, which must
        // match the provider declared for the package.
        Uri cUri = FileProvider.getUriForFile(context, AppContext.getContext().getPackageName() + ".fileProvider", file);
        Intent intent1 = new Intent("com.instagram.share.ADD_TO_STORY");
        intent1.setPackage("com.instagram.android");
        intent1.putExtra("content_url", uri);
        intent1.setDataAndType(cUri, "image/" + FileCopier.getExtension(file.getAbsolutePath().toString()));
        // setFlags replaces all flags, so it must run before NEW_TASK is added below. The read
        // grant lets the receiving app open the content URI.
        intent1.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            if (!(context instanceof Activity)) {
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent1);
        } catch (Exception e) {
            Logger.error(TAG, "sendImgInsStory: ", e);
        }
    }

    public static void sendIns(Context context, File fil) {
        Logger.debug(TAG, "sendIns: " + fil.getAbsolutePath());
        if (context == null) {
            context = AppContext.getContext();
        }
        Uri uri = FileProvider.getUriForFile(context, AppContext.getContext().getPackageName() + ".fileProvider", fil);
        final String type = FileCopier.getExtension(fil.getAbsolutePath());
        Intent share = new Intent(Intent.ACTION_SEND);
        // The explicit component sends the image straight to that share activity. If the activity
        // is absent, startActivity throws and the error is only logged.
        share.setComponent(ComponentName.unflattenFromString("com.instagram.android/com.instagram.share.handleractivity.ShareHandlerActivity"));
        share.setType("image/" + type);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            if (!(context instanceof Activity)) {
                share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(share);
        } catch (Exception e) {
            Logger.error(TAG, "sendImgIns: ", e);
        }
    }

    public static void sendStickerToFacebook(Context context, File file, String text) {
        // The share dialog needs an Activity; any other context returns without sharing.
        if (!(context instanceof Activity)) {
            return;
        }
        try {
            // The Facebook SDK is initialized on demand, with the application context, before any
            // share content is built.
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(AppContext.getContext());
            }
            Logger.debug(TAG, "sendStickerFb: ");
            Bitmap stickerImg = BitmapFactory.decodeFile(file.getAbsolutePath());
            SharePhoto stickerPhoto = new SharePhoto
                    .Builder()
                    .setBitmap(stickerImg)
                    .setCaption("Tap to download sticker\n" + text)
                    .build();
            SharePhotoContent stickerContent = new SharePhotoContent
                    .Builder()
                    .addPhoto(stickerPhoto)
                    .build();
            ShareLauncher.launch((Activity) context, stickerContent);
        } catch (Throwable e) {
            Logger.error(TAG, e);
        }
    }

    public static Uri instagramProfileUri(Context context, String userId) {
        return UriUtils.parseUri("http://instagram.com/_u/" + userId);
    }
}
