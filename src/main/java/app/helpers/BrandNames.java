package app.helpers;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Brand names, indexed by the remote config "brand_type".
 */
public final class BrandNames {

    public static final String[] NAMES = {"Sticker Keyboard"};

    private BrandNames() {
    }

    /**
     * True when the file at path starts with a WebP header ("RIFF", size, "WEBP").
     */
    public static boolean isValidWebp(String path) {
        if (path == null) {
            return false;
        }
        byte[] head = new byte[12];
        try (InputStream in = new FileInputStream(path)) {
            if (in.read(head) != head.length) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        return new String(head, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")
                && new String(head, 8, 4, StandardCharsets.US_ASCII).equals("WEBP");
    }
}
