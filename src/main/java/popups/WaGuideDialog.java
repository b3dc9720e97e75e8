package popups;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import app.dialog.FindDownloadDialogFragment;
import app.sticker3.StickerPrefs;

/**
 * After a pack was added to WhatsApp, shows once per app run how to find it there.
 */
public final class WaGuideDialog {

    private WaGuideDialog() {
    }

    public static boolean canShow(Context context) {
        return context != null && StickerPrefs.shouldShowOnce("wa_guide");
    }

    public static void showGuide(FragmentManager fragmentManager) {
        FindDownloadDialogFragment.Companion.show(fragmentManager, true, "WaGuide");
    }
}
