/*
 * Keeps a one-time tip about sending a downloaded sticker. canShowSendTip reads a boolean flag
 * from the shared key-value store, and showSendTip sets that flag and then shows a plain alert
 * dialog. Once showSendTip has run, later checks return false.
 */
package app.sticker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.wastickerkit.keyboard.R;

import storage.KeyValueStore;

/**
 * The tip on how to send a downloaded sticker: shown after the first successful download only.
 */
public final class StickerDialogHelper {
    /**
     * Store key of the shown flag; a missing entry reads as false, so the tip counts as not yet
     * shown.
     */
    private static final String KEY_SEND_TIP_SHOWN = "send_tip_shown";

    private StickerDialogHelper() {
    }

    public static boolean canShowSendTip(Context context) {
        return !KeyValueStore.getInstance().getBoolean(KEY_SEND_TIP_SHOWN, false);
    }

    public static void showSendTip(FragmentManager fragmentManager) {
        // The flag is written before the dialog is shown, so the tip counts as shown as soon as it
        // is requested, whatever the user then does with it.
        KeyValueStore.getInstance().putBoolean(KEY_SEND_TIP_SHOWN, true);
        new SendTipDialog().show(fragmentManager, "send_tip");
    }

    public static class SendTipDialog extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.send_tip_title)
                    .setMessage(R.string.send_tip_message)
                    .setPositiveButton(R.string.ok, null)
                    .create();
        }
    }
}
