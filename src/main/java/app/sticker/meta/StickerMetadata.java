/*
 * Contract for supplying a sticker's ids, author name, creation time, two URIs, and its HD and
 * template flags.
 */
package app.sticker.meta;

import android.net.Uri;

public interface StickerMetadata {
    String generateStickerId();

    String generateAuthName();

    String generateShortId();

    long generateCreateTime();

    Uri generateStickerUri();

    Uri generateSecondUri();

    boolean isHdSticker();

    boolean isTemplateSticker();
}
