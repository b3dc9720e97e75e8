package repair;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Checks a WebP sticker file against its RIFF header. The header ("RIFF", a little-endian size,
 * "WEBP") says how long the file is: the size plus 8. A file with bytes after that length (such
 * as a zero-filled tail) is broken and repaired by cutting it back to the header's length; a file
 * shorter than that, or without the header, can't be repaired.
 */
public final class StickerFileChecker {

    private static final int HEADER_SIZE = 12;

    private StickerFileChecker() {
    }

    /** True when the file's length does not match its RIFF header, or it has no WebP header. */
    public static boolean isBroken(File file) {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            return declaredLength(raf) != raf.length();
        } catch (IOException e) {
            return true;
        }
    }

    /** Cuts the file back to the length its RIFF header declares. */
    public static void repair(File file) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            long declared = declaredLength(raf);
            long length = raf.length();
            if (length < declared) {
                throw new IOException("truncated: " + length + " of " + declared + " bytes");
            }
            if (length > declared) {
                raf.setLength(declared);
            }
        }
    }

    private static long declaredLength(RandomAccessFile raf) throws IOException {
        if (raf.length() < HEADER_SIZE) {
            throw new IOException("no WebP header");
        }
        byte[] header = new byte[HEADER_SIZE];
        raf.seek(0);
        raf.readFully(header);
        if (header[0] != 'R' || header[1] != 'I' || header[2] != 'F' || header[3] != 'F'
                || header[8] != 'W' || header[9] != 'E' || header[10] != 'B' || header[11] != 'P') {
            throw new IOException("no WebP header");
        }
        long size = (header[4] & 0xFFL)
                | (header[5] & 0xFFL) << 8
                | (header[6] & 0xFFL) << 16
                | (header[7] & 0xFFL) << 24;
        return size + 8;
    }
}
