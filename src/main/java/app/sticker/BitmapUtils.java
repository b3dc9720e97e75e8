package app.sticker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap helpers for sticker images. Stickers are 512x512 WebP; "animated" means an animated WebP
 * (a VP8X header with the animation flag) or a GIF.
 */
public class BitmapUtils {
    private static final int STICKER_SIZE = 512;

    public static boolean isAnimated(byte[] data) {
        if (data == null || data.length < 6) {
            return false;
        }
        if (data[0] == 'G' && data[1] == 'I' && data[2] == 'F' && data[3] == '8') {
            return true;
        }
        // RIFF....WEBPVP8X, then the flags byte; bit 1 (0x02) marks an animation.
        return data.length >= 21
                && data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F'
                && data[8] == 'W' && data[9] == 'E' && data[10] == 'B' && data[11] == 'P'
                && data[12] == 'V' && data[13] == 'P' && data[14] == '8' && data[15] == 'X'
                && (data[20] & 0x02) != 0;
    }

    /**
     * Reads only the header of the file; false when it cannot be read.
     */
    public static boolean isAnimated(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        byte[] header = new byte[21];
        try (InputStream in = new FileInputStream(file)) {
            int total = 0;
            int read;
            while (total < header.length && (read = in.read(header, total, header.length - total)) > 0) {
                total += read;
            }
            if (total < header.length) {
                byte[] shorter = new byte[total];
                System.arraycopy(header, 0, shorter, 0, total);
                return isAnimated(shorter);
            }
            return isAnimated(header);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isAnimated(String path) {
        return path != null && isAnimated(new File(path));
    }

    public static boolean isAnimatedFile(File file) {
        return isAnimated(file);
    }

    public static boolean isAnimatedPath(String path) {
        return isAnimated(path);
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Writes the bitmap as lossy WebP at the given quality (0-100); false for a null bitmap or a
     * failed write.
     */
    public static boolean compress(Bitmap bitmap, OutputStream out, float quality) {
        if (bitmap == null || out == null) {
            return false;
        }
        Bitmap.CompressFormat format = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? Bitmap.CompressFormat.WEBP_LOSSY
                : Bitmap.CompressFormat.WEBP;
        int q = Math.max(0, Math.min(100, Math.round(quality)));
        return bitmap.compress(format, q, out);
    }

    public static boolean compressToWebp(Bitmap bitmap, OutputStream out, float quality) {
        return compress(bitmap, out, quality);
    }

    public static boolean compressWebp(Bitmap bitmap, OutputStream out, float quality) {
        return compress(bitmap, out, quality);
    }

    public static boolean writeWebp(Bitmap bitmap, OutputStream out, float quality) {
        return compress(bitmap, out, quality);
    }

    /**
     * Fits the image, aspect ratio kept, into the middle of a transparent 512x512 bitmap. The
     * input is left as is; null gives null.
     */
    public static Bitmap normalize(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        if (bitmap.getWidth() == STICKER_SIZE && bitmap.getHeight() == STICKER_SIZE) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(STICKER_SIZE, STICKER_SIZE, Bitmap.Config.ARGB_8888);
        float scale = Math.min((float) STICKER_SIZE / bitmap.getWidth(), (float) STICKER_SIZE / bitmap.getHeight());
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        int left = (STICKER_SIZE - width) / 2;
        int top = (STICKER_SIZE - height) / 2;
        new Canvas(result).drawBitmap(bitmap, null, new Rect(left, top, left + width, top + height),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    public static Bitmap scaleToSticker(Bitmap bitmap) {
        return normalize(bitmap);
    }

    /**
     * Scales to exactly width x height.
     */
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap fitInto(Bitmap bitmap, int width, int height) {
        return resize(bitmap, width, height);
    }

    /**
     * Width and height read from the file header; (0, 0) when it cannot be decoded.
     */
    public static Pair<Integer, Integer> getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new Pair<>(Math.max(0, options.outWidth), Math.max(0, options.outHeight));
    }

    /**
     * Nothing needs setting up on the Java side before the native WebP encoder runs.
     */
    public static void prepare() {
    }

    /**
     * The drawable's own bitmap when it has one, otherwise the drawable drawn at its intrinsic
     * size (at least 1x1).
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect oldBounds = new Rect(drawable.getBounds());
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        return bitmap;
    }
}
