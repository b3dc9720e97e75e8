package com.android.inputmethod.keyboard;

import share.ShareData;

/**
 * What the keyboard's views send to the input method: key codes (the sticker keyboard's own
 * negative codes: -5 delete, -19 retry the search, -20 start a search, -21 open the search bar),
 * previews of them, and a sticker to send to the editor.
 */
public interface KeyboardActionListener {

    void onCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat);

    void onPreviewAction(int primaryCode, boolean isRepeat);

    void onShareData(ShareData data);

    /** A listener that does nothing, for views not yet joined to the input method. */
    KeyboardActionListener EMPTY_LISTENER = new KeyboardActionListener() {
        @Override
        public void onCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat) {
        }

        @Override
        public void onPreviewAction(int primaryCode, boolean isRepeat) {
        }

        @Override
        public void onShareData(ShareData data) {
        }
    };
}
