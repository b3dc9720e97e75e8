package buttons;

import com.wastickerkit.keyboard.R;

/**
 * Labels of the pack detail action button, by mode: 0 add, 1 upload, 2 share, 3 download.
 */
public final class PackActionButtons {
    public static final int[] TEXT_RES = {
            R.string.add,
            R.string.upload,
            R.string.share,
            R.string.download,
    };

    private PackActionButtons() {
    }
}
