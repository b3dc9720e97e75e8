/*
 * Holds one pack's identifier, display name, publisher, tray image file and sticker list, all
 * fixed at construction. getId and getIdentifier return the same field, as do getAuthor and
 * getPublisher, so callers using either naming read one value.
 */
package tf;

import java.util.ArrayList;
import java.util.List;

/** A sticker pack found on the device (e.g. a WhatsApp pack), with its sticker files. */
public class LocalPack {

    private final String identifier;
    private final String name;
    private final String publisher;
    private final String trayImageFile;
    private final List<LocalSticker> stickers;

    public LocalPack(String identifier, String name, String publisher, String trayImageFile,
                     List<LocalSticker> stickers) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        // A null list becomes an empty one, so getStickers never returns null. A non-null list is
        // stored as given, so the caller's later changes to it show through.
        this.stickers = stickers == null ? new ArrayList<>() : stickers;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getId() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getAuthor() {
        return publisher;
    }

    public String getTrayImageFile() {
        return trayImageFile;
    }

    public List<LocalSticker> getStickers() {
        return stickers;
    }
}
