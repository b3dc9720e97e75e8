package com.android.inputmethod.latin;

import android.content.ClipDescription;
import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.android.inputmethod.latin.utils.ImeHelper;
import com.android.inputmethod.latin.utils.StickerTypeResolver;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import share.ShareData;

/**
 * Sends a sticker to the editor through commitContent, with the MIME type StickerTypeResolver
 * picks from the types the editor accepts. While a sticker is being sent it is marked in
 * {@link Sending}, so its cell shows a spinner and further taps on it are ignored.
 */
public final class StickerSender {
    private StickerSender() {
    }

    /** @return whether the editor took the sticker. */
    public static boolean send(Context context, InputConnection ic, EditorInfo editorInfo, ShareData data) {
        if (data == null || ic == null || editorInfo == null) return false;
        List<StickerTypeResolver.StickerType> types = StickerTypeResolver.getSupportedStickerTypes(editorInfo);
        String pkg = editorInfo.packageName != null ? editorInfo.packageName : "";
        StickerTypeResolver.StickerType type =
                StickerTypeResolver.pickStickerType(ImeHelper.isFromChatApp(editorInfo), pkg, types);
        if (type == null) {
            StickerTypeResolver.showUnsupportedToast(context);
            return false;
        }
        String name = data.getFileName();
        Sending.set(name, true);
        try {
            InputContentInfoCompat content = new InputContentInfoCompat(data.getShareUri(),
                    new ClipDescription(name != null ? name : "sticker", new String[]{type.getMimeType()}),
                    null);
            return InputConnectionCompat.commitContent(ic, editorInfo, content,
                    InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION, null);
        } finally {
            Sending.set(name, false);
        }
    }

    /** The stickers being sent now, by file name. */
    public static final class Sending {
        private static final Set<String> sSending = ConcurrentHashMap.newKeySet();

        private Sending() {
        }

        public static boolean isSending(String fileName) {
            return fileName != null && sSending.contains(fileName);
        }

        static void set(String fileName, boolean sending) {
            if (fileName == null) return;
            if (sending) sSending.add(fileName); else sSending.remove(fileName);
            StickerAdapterRegistry.notifySendingChange(fileName, sending);
        }

        public interface OnSendingChangeListener {
            void onSendingChange(String fileName, boolean sending);
        }
    }
}
