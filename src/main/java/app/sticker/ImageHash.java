package app.sticker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

public class ImageHash {

    /**
     * The dHash of the image file at path; empty when it can't be decoded.
     */
    public static String compute(String path) {
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        try {
            return dHash(bitmap);
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Difference hash: the image scaled to 9x8 grey pixels, one bit per pixel pair telling whether
     * brightness rises to the right, as 16 hex digits. Near-identical images give the same hash.
     * Empty for a null or recycled bitmap.
     */
    public static String dHash(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return "";
        }
        Bitmap small = Bitmap.createScaledBitmap(bitmap, 9, 8, true);
        try {
            long hash = 0;
            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < 8; x++) {
                    hash <<= 1;
                    if (grey(small.getPixel(x, y)) < grey(small.getPixel(x + 1, y))) {
                        hash |= 1;
                    }
                }
            }
            return String.format("%016x", hash);
        } finally {
            if (small != bitmap) {
                small.recycle();
            }
        }
    }

    private static int grey(int color) {
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
    }
}
