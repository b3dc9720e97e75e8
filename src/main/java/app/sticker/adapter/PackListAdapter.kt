/*
 * Feeds a keyboard RecyclerView with at most ten online sticker packs followed by one footer row.
 * submitPacks trims the list and appends a sentinel pack whose identifier marks it as the footer.
 * getItemViewType recognises that identifier, and onCreateViewHolder picks the matching layout and
 * holder. Tapping a pack either opens it directly or hands off to ImeHelper to launch the app,
 * depending on whether the keyboard is typing into this app; tapping the footer opens the add-tips
 * screen.
 */
package app.sticker.adapter

import app.sticker.ImageLoader
import text.StringUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.inputmethod.keyboard.KeyboardExtras
import com.android.inputmethod.latin.LatinIME
import com.android.inputmethod.latin.R
import com.android.inputmethod.latin.utils.ImeHelper
import com.bratelio.sticker.pojo.OnlineStickerPack
import app.deeplink.ContentOpener
import analytics.Analytics
import logging.Logger

class PackListAdapter(
    private val latinIME: LatinIME
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Any pack carrying this identifier is rendered as the footer rather than as a pack row.
     */
    private val FOOTER_ID = "footer"
    private val TAG = "PackListItemAda"
    private val VIEW_TYPE_PACK = 1
    private val VIEW_TYPE_FOOTER = 2

    /**
     * Positions past the end of packs fall back to the pack view type instead of failing.
     */
    override fun getItemViewType(position: Int): Int {
        val pack = packs.getOrNull(position)
        if (pack == null) {
            return VIEW_TYPE_PACK
        } else {
            if (pack.identifier == FOOTER_ID) {
                return VIEW_TYPE_FOOTER
            } else {
                return VIEW_TYPE_PACK
            }
        }
    }

    /**
     * Created once per adapter, so every submitPacks call appends the same instance.
     */
    private val footerPack: OnlineStickerPack by lazy {
        OnlineStickerPack().apply { identifier = FOOTER_ID }
    }

    var packs: List<OnlineStickerPack> = emptyList(); private set

    /**
     * Keeps the first ten packs and appends the footer unless an equal pack is already present, so
     * the list holds at most eleven entries; for example, 15 input packs give 10 packs plus the
     * footer.
     */
    fun submitPacks(value: List<OnlineStickerPack>) {
        val list = value.take(10).toMutableList()
        if (list.contains(footerPack).not()) {
            list.add(footerPack)
        }
        packs = list
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val pack = packs.getOrNull(position) ?: return

        // The footer row shows no pack data and only needs its add button wired.
        if (holder is PackHolder) {
            holder.addView.setOnClickListener(::onAddTipsClick)
            return
        }

        if (holder !is PackItemHolder) return

        // Slot i takes the i-th medium thumbnail URL; when the pack has fewer, getOrNull yields
        // null and the slot turns INVISIBLE so the row keeps its spacing. For example, a pack with
        // three thumbnails shows thumb1 to thumb3 and hides thumb4 and thumb5.
        listOf(holder.thumb1, holder.thumb2, holder.thumb3, holder.thumb4, holder.thumb5)
            .forEachIndexed { index, imageView ->
                val thumbUrl = pack.getThumbWithSize(OnlineStickerPack.ThumbSize.MEDIUM)
                    .getOrNull(index)
                if (StringUtils.isEmpty(thumbUrl)) {
                    imageView.visibility = View.INVISIBLE
                } else {
                    imageView.visibility = View.VISIBLE
                    ImageLoader.load(imageView, thumbUrl)
                }
            }

        holder.nameView.text = StringUtils.nullToEmpty(pack.name)


        // Handle pack click
        holder.clickArea.setOnClickListener { onPackItemClick(pack, this, holder, it) }
    }

    /**
     * The view type chooses both the layout and the holder class, so it must agree with the holder
     * type checks in onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == VIEW_TYPE_FOOTER) {
            R.layout.j
        } else {
            R.layout.i
        }
        val itemView = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        val holder = if (viewType == VIEW_TYPE_FOOTER) {
            PackHolder(itemView)
        } else {
            PackItemHolder(itemView)
        }
        Logger.log(TAG, "viewType = $viewType ")
        return holder
    }

    override fun getItemCount(): Int = packs.size

    companion object {
        /**
         * Lives in the companion, so the adapter is passed in to reach latinIME and TAG. If the
         * input belongs to this app, the pack opens in place with the PORTAL extra and the click
         * is logged here; otherwise ItemClickTracker, which logs the same event, goes to
         * openAppFromKeyboard.
         */
        private fun onPackItemClick(
            pack: OnlineStickerPack,
            adapter: PackListAdapter,
            holder: PackItemHolder,
            view: View
        ) {
            val packId = pack.identifier
            if (ImeHelper.isInputFromOwnApp(view.context, adapter.latinIME)) {
                Analytics.logEvent("Keyboard_PackList_Item_Click")
                ContentOpener.openPackById(view.context, packId, KeyboardExtras.PORTAL)
                Logger.log(adapter.TAG, "app inner packId = $packId")
            } else {
                Logger.log(adapter.TAG, "app outer packId = $packId")
                ImeHelper.openAppFromKeyboard(
                    holder.clickArea.context,
                    packId,
                    ItemClickTracker
                )
            }
        }

        private fun onAddTipsClick(view: View) {
            Logger.log("ImeHelperOpen", "binding root addTips click")
            ImeHelper.openAddTips(view.context)
            Analytics.logEvent("Keyboard_PackList_More_Click")
        }
    }

    /**
     * requireViewById throws if the inflated layout lacks any of these views.
     */
    class PackItemHolder(private val root: View) : RecyclerView.ViewHolder(root) {
        val nameView: TextView = itemView.requireViewById(R.id.c1)
        val thumb1: ImageView = itemView.requireViewById(R.id.E)
        val thumb2: ImageView = itemView.requireViewById(R.id.F)
        val thumb3: ImageView = itemView.requireViewById(R.id.G)
        val thumb4: ImageView = itemView.requireViewById(R.id.H)
        val thumb5: ImageView = itemView.requireViewById(R.id.I)
        val clickArea: View = itemView.requireViewById(R.id.i0)
        private val tipsView: View = itemView.requireViewById(R.id.b)
    }

    class PackHolder(private val root: View) : RecyclerView.ViewHolder(root) {
        private val addButton: View = itemView.requireViewById(R.id.i0)

        val addView: View = addButton
    }

    /**
     * Callback handed to ImeHelper.openAppFromKeyboard; each invocation logs the pack-item click
     * event.
     */
    private object ItemClickTracker : () -> Unit {
        override fun invoke() {
            Analytics.logEvent("Keyboard_PackList_Item_Click")
        }

    }
}
