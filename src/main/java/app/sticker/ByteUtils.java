package app.sticker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Byte-level helpers for sticker files. The app's own scheme for hiding sticker data (encrypt,
 * decrypt, wipe) is not reproduced: encrypt and wipe leave the bytes as they are, and decrypt
 * always fails (returns null).
 */
public class ByteUtils {

    /**
     * Thrown when an image cannot be turned into a valid sticker.
     */
    public static class StickerException extends RuntimeException {
        public StickerException(String message) {
            super(message);
        }
    }

    /**
     * The first frame of the image file, or null when it cannot be decoded.
     */
    public static Bitmap decodeBitmap(String path) {
        if (path == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(path);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Re-encodes any decodable image as a static 512x512 WebP; null when it cannot be decoded.
     */
    public static byte[] convertWebp(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        Bitmap bitmap = null;
        Bitmap normalized = null;
        try {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                return null;
            }
            normalized = BitmapUtils.normalize(bitmap);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            return BitmapUtils.compress(normalized, out, 100f) ? out.toByteArray() : null;
        } catch (Throwable e) {
            return null;
        } finally {
            if (normalized != bitmap) {
                BitmapUtils.recycle(normalized);
            }
            BitmapUtils.recycle(bitmap);
        }
    }

    /**
     * Shrinks a WebP without re-encoding it, by dropping its EXIF and XMP metadata chunks. Returns
     * null when the data is not a WebP container (the caller then keeps the original bytes). The
     * work directory is not needed for this.
     */
    public static byte[] compressWebp(String workDir, byte[] data) {
        if (data == null || data.length < 20 || !isWebp(data)) {
            return null;
        }
        ByteArrayOutputStream chunks = new ByteArrayOutputStream(data.length);
        int vp8xFlagsAt = -1;
        int offset = 12;
        while (offset + 8 <= data.length) {
            String fourCc = new String(data, offset, 4, java.nio.charset.StandardCharsets.US_ASCII);
            long size = (data[offset + 4] & 0xffL) | (data[offset + 5] & 0xffL) << 8
                    | (data[offset + 6] & 0xffL) << 16 | (data[offset + 7] & 0xffL) << 24;
            long padded = size + (size & 1);
            if (offset + 8 + padded > data.length) {
                return null;
            }
            int length = (int) (8 + padded);
            if (!"EXIF".equals(fourCc) && !"XMP ".equals(fourCc)) {
                if ("VP8X".equals(fourCc)) {
                    vp8xFlagsAt = chunks.size() + 8;
                }
                chunks.write(data, offset, length);
            }
            offset += length;
        }
        byte[] body = chunks.toByteArray();
        if (vp8xFlagsAt >= 0 && vp8xFlagsAt < body.length) {
            // Clear the EXIF (0x08) and XMP (0x04) present flags.
            body[vp8xFlagsAt] &= (byte) ~0x0C;
        }
        int riffSize = 4 + body.length;
        byte[] result = new byte[12 + body.length];
        System.arraycopy(data, 0, result, 0, 12);
        result[4] = (byte) riffSize;
        result[5] = (byte) (riffSize >> 8);
        result[6] = (byte) (riffSize >> 16);
        result[7] = (byte) (riffSize >> 24);
        System.arraycopy(body, 0, result, 12, body.length);
        return result;
    }

    /**
     * The hiding step is not reproduced: the bytes come back unchanged.
     */
    public static byte[] encrypt(String workDir, byte[] data) {
        return data;
    }

    /**
     * No decoder is provided: always null, which callers treat as a failed decrypt.
     */
    public static byte[] decrypt(String workDir, byte[] data) {
        return null;
    }

    /**
     * The hiding step is not reproduced: the bytes are left unchanged.
     */
    public static void wipe(byte[] data) {
    }

    private static boolean isWebp(byte[] data) {
        return data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F'
                && data[8] == 'W' && data[9] == 'E' && data[10] == 'B' && data[11] == 'P';
    }
}
