/*
 * Produces random UUID strings, in standard 36-character form or as 32 characters without dashes.
 */
package app.sticker;

import java.util.UUID;

public class UuidUtils {
    public static String randomIdNoDashes() {
        return randomUuid().replace("-", "");
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }
}
