/*
 * Turns share content into a single ACTION_SEND intent and starts it. launch asks buildIntent for
 * the intent, then either pins it to the Facebook package or wraps it in a chooser. show only
 * resolves a fragment's activity first. buildIntent returns null for unsupported content or
 * missing data, and then nothing starts. Exceptions from building or starting the intent are
 * logged, not rethrown.
 */
package sharedialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.sticker.PackInstallChecker;
import logging.Logger;

/**
 * Shares Facebook share content to the Facebook app (or, when it is not installed, through the
 * system chooser) with a plain send intent: a link as text (quote, then url), a photo as an image
 * file from the cache dir with its caption.
 */
public final class ShareLauncher {

    private static final String TAG = "ShareLauncher";
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    private ShareLauncher() {
    }

    /**
     * Returns without effect on null input or when no intent could be built.
     */
    public static void launch(Activity activity, ShareContent content) {
        if (activity == null || content == null) {
            return;
        }
        try {
            Intent send = buildIntent(activity, content);
            if (send == null) {
                return;
            }
            // The intent is pinned to the package only if it is installed. If that app then has no
            // matching send activity, startActivity throws ActivityNotFoundException, which the
            // catch below logs.
            if (PackInstallChecker.isInstalled(activity, FACEBOOK_PACKAGE)) {
                send.setPackage(FACEBOOK_PACKAGE);
                activity.startActivity(send);
            } else {
                // A null title leaves the chooser with its default title.
                activity.startActivity(Intent.createChooser(send, null));
            }
        } catch (Exception e) {
            Logger.e(TAG, "launch", e);
        }
    }

    public static void show(Fragment fragment, ShareContent content) {
        if (fragment != null) {
            // getActivity can be null for a detached fragment, and launch then returns at once.
            launch(fragment.getActivity(), content);
        }
    }

    private static Intent buildIntent(Context context, ShareContent content) throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND);
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            String quote = link.getQuote();
            Uri url = link.getContentUrl();
            StringBuilder text = new StringBuilder();
            if (!TextUtils.isEmpty(quote)) {
                text.append(quote);
            }
            // The url is left out when the quote already contains its string form, so it is not
            // repeated. A quote Q that lacks url U gives "Q\nU", a missing quote gives just U, and
            // a missing quote and url give an empty text extra.
            if (url != null && (quote == null || !quote.contains(url.toString()))) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(url);
            }
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, text.toString());
            return send;
        }
        if (content instanceof SharePhotoContent) {
            List<SharePhoto> photos = ((SharePhotoContent) content).getPhotos();
            // Only the first photo is used, and only if it carries a bitmap; a photo without one
            // yields null, so nothing is shared.
            SharePhoto photo = photos == null || photos.isEmpty() ? null : photos.get(0);
            Bitmap bitmap = photo == null ? null : photo.getBitmap();
            if (bitmap == null) {
                return null;
            }
            File dir = new File(context.getCacheDir(), "share");
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            // The millisecond timestamp in the name gives each share its own file in the share
            // subfolder of the cache dir.
            File file = new File(dir, "fb_share_" + System.currentTimeMillis() + ".png");
            // try-with-resources closes the stream even if compress throws. PNG is lossless, so
            // the quality value 100 has no effect.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The authority must match a FileProvider configured for this app whose paths cover
            // this folder. Otherwise getUriForFile throws IllegalArgumentException, which launch
            // catches.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
            send.setType("image/png");
            send.putExtra(Intent.EXTRA_STREAM, uri);
            if (!TextUtils.isEmpty(photo.getCaption())) {
                send.putExtra(Intent.EXTRA_TEXT, photo.getCaption());
            }
            // Without this grant the receiving app could not open the content uri.
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return send;
        }
        // Content that is neither a link nor a photo gives null.
        return null;
    }
}
