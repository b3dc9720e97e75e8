/*
 * A bottom sheet that lists a sticker's collections with a tick per row and applies the ticks when
 * Complete is pressed. The setters and addBookmarkNames must run before showDialog, because
 * onViewCreated loads the list with maxCount and ticks the rows named in bookmarkNames. Each row
 * toggles the isSelected flag of its Bookmark in items. onCompleteClick reads those flags, calls
 * createCollectionForSticker for starting names that were unticked, binds the rest and passes the
 * bind result to the callback before dismissing.
 */
package bookmark

import analytics.Analytics
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.collection.Bookmark
import app.collection.CollectionManager
import com.calrolin.collection.R
import databinding.DialogCollectionSelectBinding
import databinding.ItemCollectionSelectBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CollectionSelectDialog : BindingBottomSheet<DialogCollectionSelectBinding>() {

    private val bookmarkNames = mutableListOf<String>()
    private val items = mutableListOf<Bookmark>()
    private var resultCallback: ((Boolean, List<Bookmark>) -> Unit)? = null

    private var preselect = true
    /**
     * Defaults to no limit when setMaxCount is never called; it is passed to both the loading and
     * the creation calls in CollectionManager.
     */
    private var maxCount = Int.MAX_VALUE

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): DialogCollectionSelectBinding {
        return DialogCollectionSelectBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (view.findViewById<View>(R.id.tv_title) as? TextView)?.text = getString(R.string.collection_select_title, "...")
        setupClickListeners()
        showInfo(true)
    }

    private fun setupClickListeners() {
        binding?.apply {
            btnClose.setOnClickListener { onCloseClick(it) }
            btnNew.setOnClickListener { onNewBookmarkClick(it) }
            btnComplete.setOnClickListener { onCompleteClick(it) }
        }
    }

    private fun onNewBookmarkClick(view: View) {
        Analytics.logEvent("Bookmark_New_Click")
        val createDialog = BookmarkCreateDialog()
        // Throws NullPointerException if no sticker is set. The flag is true only for animated
        // stickers (anim 1).
        val isGif = sticker!!.anim == 1
        createDialog.showDialog(
            childFragmentManager,
            isGif
        ) { created, _ ->
            if (created) {
                // reload the list, ticking the newly created collection
                showInfo(false)
            }
        }
    }

    private fun onCompleteClick(view: View) {
        val pickNames = items.filter { it.isSelected }
        Analytics.logEvent("Bookmark_Complete_Click")

        // Example: ticked A and B with bookmarkNames A and C gives bindLabels [A, B]; A is already
        // named so it is removed, C is unticked so createCollectionForSticker runs for it, and
        // only B is bound. A name added twice is handled twice, the second time as unticked.
        val bindLabels = pickNames.map { it.name }.toMutableList()
        bookmarkNames.forEach { label ->
            if (!bindLabels.contains(label)) {
                CollectionManager.createCollectionForSticker(
                    sticker!!.id,
                    label,
                    maxCount
                )
            } else {
                bindLabels.remove(label)
            }
        }

        val current = CollectionManager.bindStickerToCollections(
            sticker!!, preselect, bindLabels
        )
        // The success toast and the callback's flag both depend on whether any row was ticked, not
        // on what the bind returned.
        if (pickNames.isNotEmpty()) {
            BookmarkToasts.showSuccessToast()
        }
        resultCallback?.invoke(pickNames.isNotEmpty(), current)

        dismiss()
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private object ItemIconBinder {
        fun bindSelectIcon(item: Bookmark, ivSelect: ImageView) {
            if (item.isSelected) {
                ivSelect.setImageResource(R.drawable.ic_bookmark_selected)
            } else {
                ivSelect.setImageResource(R.drawable.ic_bookmark_unselected)
            }
        }
    }

    private fun showInfo(init: Boolean) {
        val currentSticker = sticker
        if (currentSticker != null) {
            // lifecycleScope ties the load to the fragment's lifecycle; the query runs on the IO
            // dispatcher and the views are rebuilt back on the main thread.
            lifecycleScope.launch(Dispatchers.Main) {
                val allCollections = withContext(Dispatchers.IO) {
                    CollectionManager.getCollectionsForSticker(maxCount, currentSticker, true)
                }

                // Captured before items is cleared so ticks survive the reload; on a reload the
                // first loaded entry is ticked too. Example: ticked [A], reload returns [N, A, B],
                // so N and A are ticked and B is not.
                val current = items.filter { it.isSelected }.toMutableList()
                if (!init) {
                    allCollections.firstOrNull()?.let {
                        current.add(it)
                    }
                }
                // Clearing items and the rows together keeps items in step with the rows shown,
                // one Bookmark per row.
                items.clear()
                binding?.llContainer?.removeAllViews()
                allCollections.forEach { collectionItem ->
                    if (init) {
                        // On the first load rows only become ticked by name; any flag a loaded
                        // Bookmark already carries is otherwise kept.
                        if (bookmarkNames.contains(collectionItem.name)) {
                            collectionItem.isSelected = true
                        }
                    } else {
                        collectionItem.isSelected = current.any { TextUtils.equals(it.name, collectionItem.name) }
                    }

                    val itemBinding = ItemCollectionSelectBinding.inflate(
                        android.view.LayoutInflater.from(
                            context
                        )
                    )
                    itemBinding.tvName.text = collectionItem.name
                    itemBinding.tvCount.text = getString(R.string.collection_sticker_count, collectionItem.stickers.size)
                    ItemIconBinder.bindSelectIcon(collectionItem, itemBinding.ivSelect)
                    itemBinding.ivAnimTag.visibility =
                        if (collectionItem.type == 1) View.VISIBLE else View.GONE
                    // Toggles the flag on the same Bookmark object held in items, which is what
                    // onCompleteClick later reads.
                    itemBinding.root.setOnClickListener {
                        collectionItem.isSelected = !collectionItem.isSelected
                        ItemIconBinder.bindSelectIcon(collectionItem, itemBinding.ivSelect)
                    }

                    binding?.llContainer?.addView(itemBinding.root)
                    items.add(collectionItem)
                }
            }
        } else {
            // Without a sticker there is nothing to list, so the sheet closes.
            dismiss()
        }
    }

    fun showDialog(
        fm: FragmentManager,
        onResult: ((Boolean, List<Bookmark>) -> Unit)?
    ) {
        this.resultCallback = onResult
        Analytics.logEvent("Bookmark_ListDlg_Show")
        this.show(fm, "dialog_bookmark_select")
    }

    fun addBookmarkNames(names: List<String>?) {
        names?.let { bookmarkNames.addAll(it) }
    }

    fun setPreselect(preselect: Boolean) {
        this.preselect = preselect
    }

    fun setMaxCount(maxCount: Int) {
        this.maxCount = maxCount
    }
}
