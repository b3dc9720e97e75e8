package com.android.inputmethod.latin;

import android.inputmethodservice.InputMethodService;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.keyboard.sticker.KeyboardSearchResultView;
import com.android.inputmethod.keyboard.sticker.StickerPalettesView;
import com.android.inputmethod.keyboard.sticker.StickerSearchBarView;
import com.android.inputmethod.latin.settings.LatinSettings;

import app.keyboard.sticker.KeyboardCollectionHelper;
import app.sticker.ImageLoader;
import share.ShareData;

/**
 * The sticker keyboard. Its input view is the sticker palette (packs added to the keyboard, the
 * history and the collection); its search tab swaps in the search bar, whose own field takes the
 * typing, and the server's results. A chosen sticker goes to the editor through commitContent
 * ({@link StickerSender}). There is no text keyboard.
 */
public class LatinIME extends InputMethodService implements KeyboardActionListener {
    private static final int CODE_DELETE = -5;
    private static final int CODE_SEARCH_TIPS = -19;
    private static final int CODE_START_SEARCH = -20;
    private static final int CODE_OPEN_SEARCH = -21;

    private StickerPalettesView mPalettesView;
    private StickerSearchBarView mSearchBar;
    private KeyboardSearchResultView mSearchResult;
    private final SearchModeController mSearchModeController = new SearchModeController();
    private InputConnection mSearchInputConnection;
    private EditorInfo mSearchEditorInfo;
    private boolean mSearchOpen;
    private boolean mStickerShown;

    @Override
    public void onCreate() {
        // The palette's views (Material tabs) need the app's theme; it must be set before onCreate.
        setTheme(R.style.Theme_StickerKeyboard);
        super.onCreate();
        // The search results are drawn in Fresco views; the keyboard may run before any of the app's screens.
        ImageLoader.init(this);
        LatinSettings.init(this);
        KeyboardCollectionHelper.createCollectionIfNotExist();
    }

    @Override
    public View onCreateInputView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.input_view, null);
        // Each part is inflated against the root without attaching, so it has layout params when
        // it finishes inflating (the parts size themselves there).
        mSearchBar = (StickerSearchBarView) inflater.inflate(R.layout.sticker_search_bar, root, false);
        mSearchResult = (KeyboardSearchResultView) inflater.inflate(R.layout.keyboard_search_result, root, false);
        mPalettesView = (StickerPalettesView) inflater.inflate(R.layout.sticker_palettes, root, false);
        root.addView(mSearchBar);
        root.addView(mSearchResult);
        root.addView(mPalettesView);
        mSearchBar.setListener(this);
        mSearchResult.setListener(this);
        mPalettesView.setKeyboardActionListener(this);
        showPalette();
        return root;
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        if (mPalettesView != null && !mSearchModeController.isSearching()) {
            showPalette();
            // Packs added from the app since the last time show up.
            mPalettesView.loadStickers();
        }
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
        if (mPalettesView != null) mPalettesView.reset();
    }

    /** While the search bar is open, typing goes into its own field. */
    @Override
    public InputConnection getCurrentInputConnection() {
        if (mSearchOpen && mSearchInputConnection != null) return mSearchInputConnection;
        return super.getCurrentInputConnection();
    }

    private void showPalette() {
        mSearchBar.setVisibility(View.GONE);
        mSearchResult.setVisibility(View.GONE);
        mPalettesView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat) {
        if (mPalettesView == null) return;
        switch (primaryCode) {
            case CODE_OPEN_SEARCH:
                mPalettesView.setVisibility(View.GONE);
                mSearchResult.setVisibility(View.GONE);
                mSearchBar.setVisibility(View.VISIBLE);
                mSearchBar.setInputCode(primaryCode);
                mSearchBar.open();
                break;
            case CODE_START_SEARCH:
                mSearchResult.setVisibility(View.VISIBLE);
                mSearchResult.showSearchResult(mSearchBar.getKeyword(), mSearchBar.getPortal());
                break;
            case CODE_SEARCH_TIPS:
                if (!mSearchBar.getKeyword().isEmpty()) {
                    mSearchResult.showSearchResult(mSearchBar.getKeyword(), "Tips");
                }
                break;
            case CODE_DELETE: {
                InputConnection ic = getCurrentInputConnection();
                if (ic != null) ic.deleteSurroundingText(1, 0);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onPreviewAction(int primaryCode, boolean isRepeat) {
    }

    /** Sends the sticker to the app's editor (not to the search field). */
    @Override
    public void onShareData(ShareData data) {
        StickerSender.send(this, super.getCurrentInputConnection(), getCurrentInputEditorInfo(), data);
    }

    /** From the search bar opened by the search tab: back to the results if any, else to the palette. */
    public void goBackToSearch() {
        if (mSearchResult.getVisibility() == View.VISIBLE) {
            mSearchResult.setVisibility(View.GONE);
        } else {
            goBackToKeyboard();
        }
    }

    public void goBackToKeyboard() {
        mSearchBar.close();
        mSearchModeController.enable(false);
        showPalette();
    }

    public void setInputConnection(InputConnection ic) {
        mSearchInputConnection = ic;
    }

    public void setEditorInfo(EditorInfo editorInfo) {
        mSearchEditorInfo = editorInfo;
    }

    public void setSearchOpen(boolean open) {
        mSearchOpen = open;
    }

    public void setStickerShown(boolean shown) {
        mStickerShown = shown;
    }

    public SearchModeController getSearchModeController() {
        return mSearchModeController;
    }

    /** Whether the search tab is on, and whether its search bar holds the typing. */
    public static final class SearchModeController {
        private boolean mEnabled;
        private boolean mSearching;

        public void enable(boolean enabled) {
            mEnabled = enabled;
            if (!enabled) mSearching = false;
        }

        public void setSearching(boolean searching) {
            mSearching = mEnabled && searching;
        }

        public void stopSearching() {
            mSearching = false;
        }

        public boolean isSearching() {
            return mSearching;
        }
    }
}
