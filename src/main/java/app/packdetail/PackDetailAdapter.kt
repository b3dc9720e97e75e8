/*
 * Fills a RecyclerView with online sticker packs and on-device packs, plus optional header and
 * footer views supplied by the caller. A feature flag picks one of two item layouts.
 * onCreateViewHolder inflates that layout for both pack view types, and bindViewHolder routes each
 * pack item to a card or compact binder that matches it. Setters replace or add pack items in the
 * inherited item list and then refresh the whole list. Click callbacks are read when a row is
 * tapped, so they can be set before or after binding.
 */
package app.packdetail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.config.FeatureFlag
import app.helpers.UserHelper
import logging.Logger
import tf.LocalPack
import app.sticker.ImageLoader
import storage.KeyValueStore
import app.ui.binding.OnlinePackItemBinding
import app.ui.binding.StickerPackItemBinding
import com.wastickerkit.keyboard.R
import feed.base.BaseFeedAdapter
import com.bratelio.sticker.feed.FeedHeaderFooterItems
import com.bratelio.sticker.feed.FeedViewHolder
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.utils.extensions.isRepeatClick
import com.bratelio.sticker.utils.extensions.setGoneIf
import com.bratelio.sticker.utils.extensions.toKString
import feed.base.FeedItem
import feed.base.StateFeedItem

class PackDetailAdapter(layoutInflater: LayoutInflater) : BaseFeedAdapter<FeedItem<*>, Any>(layoutInflater) {
    private var onStickerPackClick: ((OnlineStickerPack) -> Unit)? = null
    private var onLocalPackClick: ((LocalPack) -> Unit)? = null
    private var footerView: View? = null
    private var headerView: View? = null
    /**
     * Evaluated once, on the first read of relatedStyle, and cached for the adapter's lifetime.
     */
    private val relatedStyleLazy = lazy(RelatedStyleSupplier)

    class StickerPackItem(
        val pack: OnlineStickerPack,
    ) : FeedItem<OnlineStickerPack>(pack) {
        override fun getViewType(): Int {
            // Must differ from LocalPackItem's value and from the base adapter's view types;
            // isStickerPackViewType compares against the same literal, so change both together.
            return 2103874663
        }

        companion object {
            fun isStickerPackViewType(viewType: Int): Boolean {
                return 2103874663 == viewType
            }
        }
    }

    class LocalPackItem(val pack: LocalPack) : FeedItem<LocalPack>(pack) {
        override fun getViewType(): Int {
            return -1627348488
        }

        companion object {
            fun isLocalPackViewType(viewType: Int): Boolean {
                return -1627348488 == viewType
            }
        }
    }

    class PackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Chosen when the holder is built and not re-read later. If the flag changes between
         * creation and binding, the binders' type checks fail and the row is left unbound.
         */
        val binding: ViewBinding = if (isRelatedStyleEnabled) StickerPackItemBinding.bind(
            itemView
        ) else OnlinePackItemBinding.bind(itemView)

        companion object {
            val layoutRes: Int
                get() = if (isRelatedStyleEnabled) R.layout.item_pack_related_a else R.layout.item_pack_related_b

            val isRelatedStyleEnabled: Boolean
                get() = FeatureFlag.PACKDETAIL_RELATED_STYLE.isEnabled()
        }
    }

    private fun updateGroupCount(stickersCount: Int, binding: OnlinePackItemBinding) {
        // Counts the stickers beyond the first four. For example, 7 stickers gives 3 and a visible
        // "3+" badge, while 4 or fewer stickers hides the group.
        val moreSticker = stickersCount - 4
        binding.groupStickerCount.visibility = if (moreSticker <= 0) View.GONE else View.VISIBLE
        binding.count.text = "$moreSticker+"
    }

    private fun asStickerPackItemList(): List<StickerPackItem> {
        return items.filterIsInstance<StickerPackItem>()
    }

    // Position counted among pack items only, ignoring other feed items
    private fun positionOfPack(pack: FeedItem<*>): Int {
        val allPacks: MutableList<FeedItem<*>> = ArrayList()
        for (item in items) {
            if (item is LocalPackItem || item is StickerPackItem) {
                allPacks.add(item)
            }
        }
        // Uses equals, so it returns -1 when the item is no longer in the list.
        return allPacks.indexOf(pack)
    }

    private fun bindOnlinePackCard(holder: PackViewHolder, packItem: StickerPackItem) {
        // Returns early when the holder was built for the compact layout.
        if (holder.binding !is StickerPackItemBinding) return

        val pack = packItem.pack
        val binding = holder.binding

        val packPosition = positionOfPack(packItem)
        // Shows the flag only on the first three pack items, counting both kinds. Position 3, or
        // -1 when the item is not found, hides it.
        binding.fireFlag.setGoneIf(packPosition < 0 || packPosition > 2)
        binding.title.text = pack.name
        binding.author.text = pack.authorInfo?.name
        binding.stickerCount.text = "${pack.stickers.size} stickers"

        // With style 1, the first sticker's thumbnail is used, falling back to the pack tray image
        // when there are no stickers or the thumbnail is null.
        if (relatedStyle == 1) {
            val sticker = pack.stickers.firstOrNull()
            ImageLoader.asImage(binding.trayIcon, sticker?.thumbnail ?: pack.trayImageFile)
        } else {
            ImageLoader.asImage(binding.trayIcon, pack.trayImageFile)
        }

        holder.itemView.setOnClickListener {
            // Drops repeat clicks. A null callback makes the tap do nothing.
            if (it.isRepeatClick()) return@setOnClickListener
            onStickerPackClick?.invoke(pack)
        }
    }

    private fun bindLocalPackCard(holder: PackViewHolder, packItem: LocalPackItem) {
        if (holder.binding !is StickerPackItemBinding) return

        val pack = packItem.pack
        val binding = holder.binding

        holder.itemView.setOnClickListener {
            if (it.isRepeatClick()) return@setOnClickListener
            onLocalPackClick?.invoke(pack)
        }
        val packPosition = positionOfPack(packItem)
        binding.fireFlag.setGoneIf(packPosition < 0 || packPosition > 2)
        binding.title.text = pack.name
        binding.author.text = pack.author
        binding.stickerCount.text = "${pack.stickers.size} stickers"
        pack.stickers.firstOrNull()?.let {
            // Local stickers hold file paths, so they are turned into file URIs. With no stickers
            // the tray icon is not set and keeps whatever a recycled row showed.
            ImageLoader.asImage(binding.trayIcon, "file://" + it.path)
        }
    }

    private fun bindLocalPackCompact(holder: PackViewHolder, packItem: LocalPackItem) {
        if (holder.binding !is OnlinePackItemBinding) return

        val pack = packItem.pack
        val binding = holder.binding

        // Local packs have no download count
        binding.numDownload.visibility = View.INVISIBLE
        binding.icDownload.visibility = View.INVISIBLE

        holder.itemView.setOnClickListener {
            if (it.isRepeatClick()) return@setOnClickListener
            onLocalPackClick?.invoke(pack)
        }

        binding.title.text = pack.name
        updateGroupCount(pack.stickers.size, binding)

        // Only indexes 0 to 2 fill the three slots, and later stickers are ignored. An empty list
        // leaves the slots untouched.
        if (!pack.stickers.isNullOrEmpty() && pack.stickers.first() != null) {
            pack.stickers.forEachIndexed { index, sticker ->
                when (index) {
                    0 -> ImageLoader.asImage(binding.firstSticker, "file://" + sticker.path)
                    1 -> ImageLoader.asImage(binding.secondSticker, "file://" + sticker.path)
                    2 -> ImageLoader.asImage(binding.thirdSticker, "file://" + sticker.path)
                }
            }
        }
    }

    private fun bindOnlinePackCompact(holder: PackViewHolder, packItem: StickerPackItem) {
        if (holder.binding !is OnlinePackItemBinding) return

        val pack = packItem.pack
        val binding = holder.binding

        binding.title.text = pack.name
        updateGroupCount(pack.stickers.size, binding)

        holder.itemView.setOnClickListener {
            if (it.isRepeatClick()) return@setOnClickListener
            onStickerPackClick?.invoke(pack)
        }

        // Set explicitly because a recycled holder may have been hidden by bindLocalPackCompact.
        binding.numDownload.visibility = View.VISIBLE
        binding.icDownload.visibility = View.VISIBLE
        binding.numDownload.text = pack.getdCount().toString().toKString()

        pack.stickers.forEachIndexed { index, sticker ->
            when (index) {
                0 -> ImageLoader.asImage(binding.firstSticker, sticker.original)
                1 -> ImageLoader.asImage(binding.secondSticker, sticker.original)
                2 -> ImageLoader.asImage(binding.thirdSticker, sticker.original)
            }
        }
    }

    fun setHeaderView(headerView: View) {
        this@PackDetailAdapter.headerView = headerView
        // A non-null headerItem makes the base adapter add a header row. This must be called
        // before that row's holder is created, or createHeaderViewHolder fails on the null view.
        headerItem = StateFeedItem(FeedHeaderFooterItems.HEADER)
    }

    fun setFooterView(footerView: View) {
        this@PackDetailAdapter.footerView = footerView
        footerItem = StateFeedItem(FeedHeaderFooterItems.FOOTER)
    }

    /**
     * Removes online pack items whose identifier is among the stored reported pack ids, or whose
     * author id is among the reported users. Local pack items are kept.
     */
    fun filterReportedPacks() {
        val packs = asStickerPackItemList()
        val reportedUsers = UserHelper.getReportedUsers()
        val reportedPacks = listOf(*KeyValueStore.getInstance().getArray("report_pack_ids"))

        packs.filter { stickerPackItem ->
            val pack = stickerPackItem.pack

            pack.identifier?.let { identifier ->
                if (!identifier.isNullOrBlank() && reportedPacks.contains(identifier)) return@filter true
            }

            pack.authorInfo?.let { author ->
                if (!author.id.isNullOrBlank() && reportedUsers.contains(author.id)) return@filter true
            }

            return@filter false
        }.let {
            // An empty match list still triggers a full refresh.
            removeAll(it)
            notifyDataSetChanged()
        }
    }

    private val relatedStyle by relatedStyleLazy

    fun setLocalPacks(localPacks: List<LocalPack>) {
        Logger.debug("PackDetail2Adapter", "setLocalPacks: ")
        // Old local items are removed from items directly, then the new ones are appended after
        // any online items.
        items.filterIsInstance<LocalPackItem>().also {
            items.removeAll(it)
        }
        addAll(localPacks.map { LocalPackItem(it) })
        notifyDataSetChanged()
        Logger.debug("PackDetail2Adapter", "setLocalPacks: localPack")
    }

    fun setOnlinePacks(onlinePacks: List<OnlineStickerPack>) {
        val packs = asStickerPackItemList()
        removeAll(packs)
        val feedItems = onlinePacks.map {
            StickerPackItem(pack = it)
        }
        // Inserted at index 0, so online packs come before local packs. This also decides which
        // rows get the fire flag.
        addAll(0, feedItems)
        notifyDataSetChanged()
    }

    fun setPreviewPacks(previewPacks: List<OnlineStickerPack>) {
        val packs = asStickerPackItemList()
        // Preview packs are added only when no online items exist, so real data is not
        // overwritten. A later setOnlinePacks replaces them, since they are StickerPackItems too.
        if (packs.isEmpty()) {
            addAll(previewPacks.map {
                StickerPackItem(it)
            })
            notifyDataSetChanged()
        }
    }

    fun setOnLocalPackClick(listener: ((LocalPack) -> Unit)?) {
        onLocalPackClick = listener
    }

    fun setOnOnlinePackClick(listener: ((OnlineStickerPack) -> Unit)?) {
        onStickerPackClick = listener
    }

    override fun createHeaderViewHolder(
        inflater: LayoutInflater?,
        parent: ViewGroup?,
    ): RecyclerView.ViewHolder {
        // Throws if setHeaderView was not called first.
        val holder = FeedViewHolder(headerView!!)
        registerViewHolder(holder)
        return holder
    }

    override fun createFooterViewHolder(
        inflater: LayoutInflater?,
        parent: ViewGroup?,
    ): RecyclerView.ViewHolder {
        val holder = FeedViewHolder(footerView!!)
        registerViewHolder(holder)
        return holder
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater?,
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        // Both pack types share the layout and holder class and differ only in which binder runs.
        if (StickerPackItem.isStickerPackViewType(viewType)) {
            val view = LayoutInflater.from(parent.context)
                .inflate(PackViewHolder.layoutRes, parent, false)
            val holder = PackViewHolder(view)
            registerViewHolder(holder)
            return holder
        } else if (LocalPackItem.isLocalPackViewType(viewType)) {
            val view = LayoutInflater.from(parent.context)
                .inflate(PackViewHolder.layoutRes, parent, false)
            val holder = PackViewHolder(view)
            registerViewHolder(holder)
            return holder
        }

        // Header, footer and any other view types are left to the base adapter.
        return super.onCreateViewHolder(inflater, parent, viewType)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder?, item: FeedItem<*>?) {
        val isStickerPackViewHolder = holder is PackViewHolder
        if (isStickerPackViewHolder && item is StickerPackItem) {
            // Reads the flag again at bind time; the binder's own type check guards against a
            // mismatch with the holder's binding.
            if (PackViewHolder.isRelatedStyleEnabled) {
                bindOnlinePackCard(holder as PackViewHolder, item)
            } else {
                bindOnlinePackCompact(holder as PackViewHolder, item)
            }
        } else if (isStickerPackViewHolder && item is LocalPackItem) {
            if (PackViewHolder.isRelatedStyleEnabled) {
                bindLocalPackCard(holder as PackViewHolder, item)
            } else {
                bindLocalPackCompact(holder as PackViewHolder, item)
            }
        } else {
            // Non-pack items, or pack items in non-pack holders, fall through to the base binding.
            super.bindViewHolder(holder, item)
        }
    }
}
