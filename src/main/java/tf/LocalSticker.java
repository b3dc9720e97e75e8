package tf;

import java.io.File;

/** One sticker file of a {@link LocalPack}. */
public class LocalSticker {

    private final String path;

    public LocalSticker(String path) {
        this.path = path;
    }

    /** The absolute path of the sticker file. */
    public String getPath() {
        return path;
    }

    public String getFileName() {
        return new File(path).getName();
    }

    public String getImageFileName() {
        return getFileName();
    }
}
