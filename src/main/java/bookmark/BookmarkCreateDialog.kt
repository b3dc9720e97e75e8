/*
 * Bottom sheet that lets the user name and create a new bookmark collection. showDialog stores the
 * result callback and the biddingAnim flag, then shows the sheet, and onViewCreated wires the
 * cancel, submit and text listeners. The text watcher enables submit only for trimmed names of
 * three or more characters. submit creates the collection through CollectionManager2, binds the
 * stored sticker to it if one is set, reports the outcome through the callback and dismisses.
 */
package bookmark

import analytics.Analytics
import app.analytics.EventParams
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import app.collection.Bookmark
import app.collection.CollectionManager2
import app.sticker.KeyboardUtils
import com.calrolin.collection.R
import db.AppContext
import databinding.BookmarkCreateBinding

class BookmarkCreateDialog : BindingBottomSheet<BookmarkCreateBinding>() {
    /**
     * Receives (false, null) on cancel, an empty name or a failure, and (true, bookmark) on
     * success; while null, outcomes go unreported.
     */
    private var callback: ((success: Boolean, bookmark: Bookmark?) -> Unit)? = null
    private var biddingAnim: Boolean? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindListeners()
    }

    override fun dismiss() {
        binding?.let {
            // Queues a request to show the keyboard on the name field 300 ms later; nothing is
            // queued while binding is still null.
            it.newEdt.postDelayed({ showKeyboard(it) }, 300L)
        }
        super.dismiss()
    }

    fun showDialog(
        manager: FragmentManager,
        biddingAnim: Boolean?,
        callback: ((success: Boolean, bookmark: Bookmark?) -> Unit)?
    ) {
        // These are stored before show(), so they are set by the time any listener fires; calling
        // show() directly leaves both null.
        this.callback = callback
        this.biddingAnim = biddingAnim
        Analytics.sendSimpleEvent("Bookmark_NewDlg_Click")
        show(manager, "dialog_bookmark_create")
    }

    override fun createBinding(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): BookmarkCreateBinding {
        val binding = BookmarkCreateBinding.inflate(inflater, container, false)
        // Gives the content layout the keyboard height as its bottom inset.
        binding.contentLayout.applyImeInsets()
        return binding
    }

    private fun showKeyboard(binding: BookmarkCreateBinding) {
        KeyboardUtils.showKeyboard(context, binding.newEdt)
    }

    private fun bindListeners() {
        binding?.apply {
            this.cancel.setOnClickListener {
                callback?.invoke(false, null)
                dismiss()
            }

            // Submit starts disabled and grey until the text watcher sees a long enough name.
            this.submit.isEnabled = false
            this.submit.setTextColor(Color.parseColor("#999999"))

            this.newEdt.addTextChangedListener(BookmarkTextWatcher(this))

            // Returns true, consuming the action, only when actionId equals
            // KeyEvent.KEYCODE_ENTER; otherwise the default editor action runs.
            this.newEdt.setOnEditorActionListener { v, actionId, event ->
                if (actionId == KeyEvent.KEYCODE_ENTER) {
                    true
                } else {
                    false
                }
            }

            this.submit.setOnClickListener {
                submit(this)
            }
        }
    }

    private fun submit(binding: BookmarkCreateBinding) {
        // A null Editable gives an empty string, and "  ab " becomes "ab".
        val name = binding.newEdt.text?.trim()?.toString() ?: ""
        if (name.isEmpty()) {
            // abandon
            callback?.invoke(false, null)
            Toast.makeText(AppContext.get(), this.getString(R.string.common_tag_empty_desc), Toast.LENGTH_SHORT).show()
            return
        }
        // Both the event value and the flag passed to createCollection are the inverse of the
        // checkbox: a checked box sends "Off" and passes false.
        Analytics.sendEvent(
            "Bookmark_Done_Click",
            EventParams.of(if (binding.checkbox.isChecked) "Off" else "On")
        )
        val bookmark =
            CollectionManager2.createCollection(name, biddingAnim, !binding.checkbox.isChecked, 2)
        if (bookmark == null) {
            // failed
            callback?.invoke(false, null)
            Toast.makeText(AppContext.get(), this.getString(R.string.common_tag_create_failed_desc), Toast.LENGTH_SHORT).show()
            return
        }
        // success
        val cb = this.callback
        val sticker = this.sticker
        // With a sticker set, success also needs bindStickerToCollections, looked up by the name,
        // to return a list whose first element is non-null. Otherwise the callback gets (false,
        // null) after the collection has already been created.
        if (sticker == null) {
            cb?.invoke(true, bookmark)
        } else {
            // insert sticker
            val newBookmarks = CollectionManager2.bindStickerToCollections(sticker, true, listOf(name))
            if (newBookmarks.firstOrNull() != null && cb != null) {
                cb.invoke(true, bookmark)
            } else {
                cb?.invoke(false, null)
            }
        }
        // Only this path dismisses; the empty-name and failed paths return early and leave the
        // sheet open.
        this.dismiss()
    }

    class BookmarkTextWatcher(private val binding: BookmarkCreateBinding) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            val name = binding.newEdt.text?.trim()?.toString() ?: ""

            // For example, "ab" (2 characters) keeps submit disabled, while "  abc " trims to
            // "abc" and enables it in blue.
            if (TextUtils.isEmpty(name) || name.length < 3) {
                binding.submit.isEnabled = false
                binding.submit.setTextColor(Color.parseColor("#999999"))
            } else {
                binding.submit.isEnabled = true
                binding.submit.setTextColor(Color.parseColor("#5DA8FF"))
            }

            // This checks the raw, untrimmed s, so a field of only spaces hides the flag while
            // submit stays disabled.
            binding.newEdtFlag.visibility = if (TextUtils.isEmpty(s)) View.VISIBLE else View.GONE
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }
}
