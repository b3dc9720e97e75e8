/*
 * WebPEncodeAnim sends each frame through encodeFrame, which decodes it, scales it to width x
 * height and compresses it. imageChunks then strips the result to its image chunks, which are
 * wrapped in an ANMF chunk. After the last frame it prepends the VP8X and ANIM chunks and the RIFF
 * header. write24 and write32 write every chunk size and multi-byte field little-endian. The
 * callback gets onStart first and onProcess after each frame, then either onFinished or one
 * onError through fail, which also makes the method return null.
 */
package com.google.webp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Builds an animated WebP from frame image files. Each frame is encoded with the platform's
 * lossy WebP encoder at the given quality; the frames are then put into one animated WebP
 * container (VP8X + ANIM + one ANMF per frame), all frames shown for an equal share of the
 * duration, looping for ever.
 */
public final class libwebp {

    public interface Callback {
        void onStart();

        void onProcess(int done, int total);

        void onFinished();

        void onError(int code);
    }

    public static final int ERROR_NO_FRAMES = -1;
    public static final int ERROR_BAD_FRAME = -2;

    private libwebp() {
    }

    /**
     * frameFiles are paths of decodable images; duration is the whole animation's length in ms.
     * Returns the animated WebP, or null (after onError) when there is no frame or one frame
     * cannot be decoded or encoded.
     */
    public static byte[] WebPEncodeAnim(Object[] frameFiles, int duration, int width, int height, int quality, Callback callback) {
        if (callback != null) {
            callback.onStart();
        }
        if (frameFiles == null || frameFiles.length == 0 || width <= 0 || height <= 0) {
            return fail(callback, ERROR_NO_FRAMES);
        }
        // Integer division splits the duration evenly: 1000 ms over 4 frames gives 250 ms each,
        // while 10 ms over 20 frames gives 0, which is raised to 1. The upper clamp keeps the
        // value inside the 24-bit duration field.
        int frameDuration = Math.max(1, Math.min(0xFFFFFF, duration / frameFiles.length));
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        boolean alpha = false;
        for (int i = 0; i < frameFiles.length; i++) {
            // String.valueOf turns a non-String entry into its toString and a null entry into the
            // text "null", which then fails to decode.
            byte[] frameData = encodeFrame(String.valueOf(frameFiles[i]), width, height, quality);
            if (frameData == null) {
                return fail(callback, ERROR_BAD_FRAME);
            }
            byte[] image = imageChunks(frameData);
            if (image == null) {
                return fail(callback, ERROR_BAD_FRAME);
            }
            // Set once any frame has an ALPH chunk or is lossless VP8L, so the container's alpha
            // flag covers the whole animation.
            alpha |= hasChunk(image, "ALPH") || hasChunk(image, "VP8L");
            ByteArrayOutputStream anmf = new ByteArrayOutputStream();
            write24(anmf, 0); // x offset / 2
            write24(anmf, 0); // y offset / 2
            // Sizes are stored minus one, so a width of 512 pixels is written as 511.
            write24(anmf, width - 1);
            write24(anmf, height - 1);
            write24(anmf, frameDuration);
            anmf.write(0x02); // no blending, no disposal
            anmf.write(image, 0, image.length);
            writeChunk(frames, "ANMF", anmf.toByteArray());
            if (callback != null) {
                callback.onProcess(i + 1, frameFiles.length);
            }
        }

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write('W');
        body.write('E');
        body.write('B');
        body.write('P');
        ByteArrayOutputStream vp8x = new ByteArrayOutputStream();
        vp8x.write(0x02 | (alpha ? 0x10 : 0)); // animation, alpha
        // Three reserved bytes complete the 4-byte flags field before the canvas size.
        write24(vp8x, 0);
        write24(vp8x, width - 1);
        write24(vp8x, height - 1);
        writeChunk(body, "VP8X", vp8x.toByteArray());
        writeChunk(body, "ANIM", new byte[]{0, 0, 0, 0, 0, 0}); // transparent background, loop for ever
        byte[] frameBytes = frames.toByteArray();
        body.write(frameBytes, 0, frameBytes.length);

        byte[] content = body.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream(content.length + 8);
        out.write('R');
        out.write('I');
        out.write('F');
        out.write('F');
        // The RIFF size counts everything after the size field, including the WEBP tag, but not
        // the 8 bytes of the RIFF tag and the size field itself.
        write32(out, content.length);
        out.write(content, 0, content.length);
        if (callback != null) {
            callback.onFinished();
        }
        return out.toByteArray();
    }

    private static byte[] fail(Callback callback, int code) {
        if (callback != null) {
            callback.onError(code);
        }
        return null;
    }

    private static byte[] encodeFrame(String path, int width, int height, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        Bitmap scaled = bitmap;
        try {
            if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
                scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            // WEBP_LOSSY exists only from API 30; older releases fall back to the plain WEBP
            // format.
            Bitmap.CompressFormat format = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? Bitmap.CompressFormat.WEBP_LOSSY
                    : Bitmap.CompressFormat.WEBP;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Quality is clamped into 0..100, so 150 encodes as 100 and -5 as 0.
            if (!scaled.compress(format, Math.max(0, Math.min(100, quality)), out)) {
                return null;
            }
            return out.toByteArray();
        } finally {
            // scaled is a separate bitmap only when the sizes differed; this check keeps one
            // bitmap from being recycled twice.
            if (scaled != bitmap) {
                scaled.recycle();
            }
            bitmap.recycle();
        }
    }

    /** The ALPH, VP8 and VP8L chunks of a still WebP, as they are; null when it is not a WebP. */
    private static byte[] imageChunks(byte[] webp) {
        // 20 bytes is the 12-byte RIFF/WEBP header plus one 8-byte chunk header.
        if (webp.length < 20 || !"RIFF".equals(fourCc(webp, 0)) || !"WEBP".equals(fourCc(webp, 8))) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(webp.length);
        int offset = 12;
        while (offset + 8 <= webp.length) {
            String id = fourCc(webp, offset);
            long size = read32(webp, offset + 4);
            // Chunks are padded to an even length: a 5-byte payload takes 8 + 5 + 1 = 14 bytes.
            long length = 8 + size + (size & 1);
            if (offset + length > webp.length) {
                return null;
            }
            // Other chunks, such as VP8X or metadata, are dropped; the four-character code of VP8
            // ends in a space.
            if ("ALPH".equals(id) || "VP8 ".equals(id) || "VP8L".equals(id)) {
                out.write(webp, offset, (int) length);
            }
            offset += (int) length;
        }
        // A WebP with no image chunk is treated as one that cannot be decoded.
        return out.size() == 0 ? null : out.toByteArray();
    }

    private static boolean hasChunk(byte[] chunks, String id) {
        int offset = 0;
        while (offset + 8 <= chunks.length) {
            if (id.equals(fourCc(chunks, offset))) {
                return true;
            }
            long size = read32(chunks, offset + 4);
            // Steps over the header, payload and pad byte, walking the same layout that
            // imageChunks produced.
            offset += (int) (8 + size + (size & 1));
        }
        return false;
    }

    private static String fourCc(byte[] data, int offset) {
        return new String(data, offset, 4, StandardCharsets.US_ASCII);
    }

    private static long read32(byte[] data, int offset) {
        return (data[offset] & 0xffL) | (data[offset + 1] & 0xffL) << 8
                | (data[offset + 2] & 0xffL) << 16 | (data[offset + 3] & 0xffL) << 24;
    }

    private static void writeChunk(ByteArrayOutputStream out, String id, byte[] payload) {
        byte[] idBytes = id.getBytes(StandardCharsets.US_ASCII);
        out.write(idBytes, 0, 4);
        write32(out, payload.length);
        out.write(payload, 0, payload.length);
        // Appends the pad byte that RIFF needs after an odd payload; the size field keeps the
        // unpadded length.
        if ((payload.length & 1) != 0) {
            out.write(0);
        }
    }

    private static void write24(ByteArrayOutputStream out, int value) {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
        // Least significant byte first: 511 is written as FF 01 00.
        out.write((value >> 16) & 0xff);
    }

    private static void write32(ByteArrayOutputStream out, int value) {
        write24(out, value);
        out.write((value >> 24) & 0xff);
    }
}
