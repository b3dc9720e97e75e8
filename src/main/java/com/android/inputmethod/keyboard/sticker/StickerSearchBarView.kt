/*
 * Embeds a sticker search bar in the keyboard: open() hands the bar's own InputConnection and
 * EditorInfo to the LatinIME listener, so key presses edit this EditText. Each text change toggles
 * the clear and search buttons, then either restores the three default suggestion words or starts
 * a SuggestionManager search whose results fill the three suggestion slots. Default words are
 * fetched through SearchApi on the IO dispatcher and written to the views on Main. A search from
 * the IME action, the search button or a suggestion tap stores keyword and portal, then sends code
 * -20 to the listener. The lateinit fields are set in onFinishInflate, so open() and the click
 * handlers assume inflation has finished.
 */
package com.android.inputmethod.keyboard.sticker

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.api.SearchApi
import text.StringUtils
import com.android.inputmethod.keyboard.KeyboardActionListener
import com.android.inputmethod.latin.LatinIME
import com.android.inputmethod.latin.R
import com.android.inputmethod.latin.SuggestionManager
import com.bratelio.sticker.pojo.SearchSuggest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import analytics.Analytics
import app.callback.StickerCallback
import logging.Logger

class StickerSearchBarView : LinearLayout {

    private lateinit var mKeyboardBackBtn: View

    private lateinit var mSearchInput: EditText
    private lateinit var mIC: InputConnection
    private var searchButton: View? = null
    private lateinit var mClear: View

    private lateinit var mWordSuggestTVs: Array<TextView>

    /**
     * Three default suggestion words, empty until SearchSuggestCallback fills them; they are shown
     * again whenever the input becomes empty.
     */
    private val suggestWords = mutableListOf<String>("", "", "")

    /**
     * At most one suggestion search is tracked; it is cancelled on each new non-empty input and on
     * detach.
     */
    private var searchJob: Job? = null

    private var listener: LatinIME? = null

    /**
     * Compared only with -21 in onKeyboardBackClick; any other value, including the default -1,
     * returns to the keyboard.
     */
    var inputCode = -1

    /**
     * Set by search() before code -20 is sent, together with portal.
     */
    var keyword = ""

    var portal = ""

    private val editorInfo: EditorInfo by lazy { EditorInfo() }

    private val inputTextProvider: () -> String = {
        mSearchInput.text.toString()
    }

    /**
     * Reads a default word by index, giving "" for any index outside 0..2.
     */
    private val suggestWordProvider: (Int) -> String = {
        suggestWords.getOrNull(it) ?: ""
    }

    /**
     * Throws if context is null.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

    override fun onFinishInflate() {
        super.onFinishInflate()

        mKeyboardBackBtn = requireViewById(R.id.M)

        mSearchInput = requireViewById(R.id.l0)
        mClear = requireViewById(R.id.D)
        searchButton = requireViewById(R.id.b0)

        searchButton?.setOnClickListener(this::onSearchButtonClick)

        mClear.setOnClickListener(this::onClearClick)

        mKeyboardBackBtn.setOnClickListener(this::onKeyboardBackClick)

        // Must run after mSearchInput is assigned; it also assigns mWordSuggestTVs and starts
        // loading the default words.
        setupSearchInput()
    }

    private fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        var handled = false
        // Only the search action is consumed; other actions return false so default handling
        // continues.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            val text = mSearchInput.text.toString()
            search(text, "Input")
            handled = true
        }
        return handled
    }

    private fun setupSearchInput() {
        val editText = mSearchInput

        // The EditorInfo filled here is the same object later passed to the listener in open(),
        // after imeOptions is set to the search action.
        mIC = editText.onCreateInputConnection(editorInfo)

        editorInfo.imeOptions = EditorInfo.IME_ACTION_SEARCH

        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val input = s?.toString()
                mClear.visibility = if (TextUtils.isEmpty(s?.toString())) View.GONE else View.VISIBLE
                searchButton?.visibility = if (TextUtils.isEmpty(s?.toString())) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }

                // Empty input shows the defaults, for example "" and "" and "" until loading
                // succeeds.
                if (StringUtils.isEmpty(input)) {
                    for (i in 0..2) {
                        mWordSuggestTVs[i].text = suggestWords.getOrNull(i) ?: ""
                    }
                } else {
                    // Cancels the previous search before replacing it, so only the newest job is
                    // referenced.
                    searchJob?.cancel()

                    searchJob = SuggestionManager.startSearch(
                        input!!,
                        inputTextProvider,
                        suggestWordProvider
                    ) { suggestions ->
                        for (i in 0..2) {
                            val word = suggestions.getOrNull(i)
                            mWordSuggestTVs[i].text = word ?: ""
                        }
                    }

                    Log.e(TAG, "search input text => $s")
                }
            }
        }

        editText.addTextChangedListener(textWatcher)

        editText.setOnEditorActionListener(this::onEditorAction)

        // The watcher reads this array, so no text change may reach it before this assignment.
        mWordSuggestTVs = arrayOf(
            requireViewById(R.id.j1),
            requireViewById(R.id.k1),
            requireViewById(R.id.l1)
        )

        // Each row's click reads the text of the matching slot, so an empty slot leads to search()
        // returning early.
        requireViewById<ViewGroup>(R.id.Q0).setOnClickListener(this::onSuggestWord0Click)
        requireViewById<ViewGroup>(R.id.R0).setOnClickListener(this::onSuggestWord1Click)
        requireViewById<ViewGroup>(R.id.S0).setOnClickListener(this::onSuggestWord2Click)

        loadSearchSuggestWords()
    }

    private fun onSuggestWord2Click(view: View) {
        val word = mWordSuggestTVs[2].text.toString()
        // The event still fires when the slot is empty, and here "portal" carries the word itself.
        Analytics.logEvent("Keyboard_Search_KeyWord_Click", mapOf("portal" to word))
        search(word, "Keyword")
    }

    private fun onSuggestWord0Click(view: View) {
        val word = mWordSuggestTVs[0].text.toString()
        Analytics.logEvent("Keyboard_Search_KeyWord_Click", mapOf("portal" to word))
        search(word, "Keyword")
    }

    private fun onSuggestWord1Click(view: View) {
        val word = mWordSuggestTVs[1].text.toString()
        Analytics.logEvent("Keyboard_Search_KeyWord_Click", mapOf("portal" to word))
        search(word, "Keyword")
    }

    private fun loadSearchSuggestWords() {
        Logger.debug(TAG, "loadSearchSuggestWords --->")

        // The callback may run off the main thread, which is why SearchSuggestCallback moves view
        // updates to Main.
        GlobalScope.launch(Dispatchers.IO) {
            SearchApi.loadSearchSuggest(false, SearchSuggestCallback(this@StickerSearchBarView))
        }
    }

    private class SearchSuggestCallback(private val view: StickerSearchBarView) : StickerCallback<SearchSuggest>() {

        override fun onSuccess(isSuccess: Boolean, isCached: Boolean, t: MutableList<SearchSuggest>?) {
            Logger.debug(TAG, "loadSearchSuggestWords ${t?.toString()}")

            // take(3) keeps index within suggestWords; with two items only slots 0 and 1 change
            // and slot 2 keeps its old text.
            t?.take(3)
                ?.forEachIndexed { index, obj ->
                    view.suggestWords[index] = obj.key
                    GlobalScope.launch(Dispatchers.Main) {
                        view.mWordSuggestTVs[index].text = obj.key
                    }
                }
        }

        /**
         * On failure the current default words stay as they are.
         */
        override fun onFailure(t: MutableList<SearchSuggest>?, msg: String?) {
            Logger.debug(TAG, "loadSearchSuggestWords $msg")
        }
    }

    private fun onSearchButtonClick(v: View) {
        val text = mSearchInput.text.toString()
        if (StringUtils.isEmpty(text)) return
        search(text, "Input")
    }

    private fun search(text: String, portal: String) {
        // Empty text sends no event and leaves keyword and portal unchanged.
        if (StringUtils.isEmpty(text)) return

        Log.d(TAG, "click text = $text")

        Analytics.logEvent("Keyboard_Start_Search", mapOf("portal" to portal))

        keyword = text
        this.portal = portal

        // -20 asks the IME to start the sticker search
        listener?.onCodeInput(-20, -1, -1, false)
    }

    private fun onClearClick(v: View) {
        val length = mSearchInput.text?.toString()?.length ?: 0

        if (length > 0) {
            // If the listener is null or not a KeyboardActionListener, nothing is deleted.
            val stickerCallback: KeyboardActionListener? = listener as? KeyboardActionListener
            // one delete key press (-5) per character
            for (i in 0 until length) {
                // For input "abc", length is 3, so three -5 codes are sent.
                stickerCallback?.onCodeInput(-5, -1, -1, false)
            }
        }
    }

    private fun onKeyboardBackClick(v: View) {
        // -21: the bar was opened from the search screen
        if (inputCode == -21) {
            listener?.goBackToSearch()
        } else {
            listener?.goBackToKeyboard()
        }
    }

    companion object {
        private const val TAG = "StickerSearchBar"
    }

    fun setListener(listener: LatinIME) {
        this.listener = listener
    }

    fun open() {
        Analytics.logEvent("Keyboard_Search_Open")

        mSearchInput.requestFocus()

        // mIC and editorInfo come from setupSearchInput, so this needs a finished inflation and a
        // listener set through setListener.
        listener?.setInputConnection(mIC)
        listener?.setEditorInfo(editorInfo)

        listener?.setSearchOpen(true)
        listener?.getSearchModeController()?.setSearching(true)
    }

    fun close() {
        // Clears the search flags that open() set.
        listener?.setSearchOpen(false)
        listener?.getSearchModeController()?.stopSearching()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Stops any running suggestion search when the view leaves the window.
        searchJob?.cancel()
        searchJob = null
    }
}
