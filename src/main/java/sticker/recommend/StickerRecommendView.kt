/*
 * A LinearLayout that shows recommended stickers in a two-column staggered grid with a header.
 * Each time it is attached to a window it sets up the grid, gives the adapter a new header and
 * starts a load on an IO coroutine. The load asks viewModel for recommended stickers, or for
 * fallback stickers when that returns null. On the main thread it swaps the adapter's old
 * SelectableOnlineStickerItem entries for the new list. The lazily built adapter sends item clicks
 * to ContentOpener and footer actions to the store and to analytics.
 */
package sticker.recommend

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.adapters.StickerFeedAdapter
import app.analytics.EventReporter
import app.config.ConfigLoader
import app.sticker.ItemSpacingDecoration
import app.deeplink.ContentOpener
import logging.Logger
import app.recommend.RecommendViewModel
import app.sticker.list.BaseStickerItem
import app.sticker.list.SelectableOnlineStickerItem
import store.StoreHelper
import analytics.Analytics
import app.analytics.EventParams
import app.ui.binding.RecommendListBinding
import com.wastickerkit.keyboard.R
import com.bratelio.sticker.feed.FeedViewHolder
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.pojo.WASticker
import com.bratelio.sticker.utils.extensions.dpToPx
import com.bratelio.sticker.utils.extensions.launchInScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StickerRecommendView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Supplies the sticker lists and the page name used in the click event; while it is null a
     * load applies nothing and the event name becomes "null_Item_Click".
     */
    var viewModel: RecommendViewModel? = null

    private val binding: RecommendListBinding

    init {

        // Inflating with this view as root attaches the layout's children directly to it, which
        // the bind on the next line depends on.
        LayoutInflater.from(context).inflate(R.layout.view_recommend, this)
        binding = RecommendListBinding.bind(this)
    }

    /**
     * Lets code build the view from a Context alone, with no attributes and style 0.
     */
    @JvmOverloads
    constructor(context: Context) : this(context, null, 0)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        binding.recommendList.run {
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            // onAttachedToWindow runs on every attach, so without this check each reattach would
            // stack another spacing decoration; the layout manager, by contrast, is replaced each
            // time.
            if (itemDecorationCount == 0) {
                addItemDecoration(ItemSpacingDecoration(15F.dpToPx(),2))
            }
        }
        // Inflated with attachToRoot false so the adapter decides where the header goes; a fresh
        // header is set on every attach.
        val headerView = LayoutInflater.from(context)
            .inflate(R.layout.view_recommend_header, binding.recommendList, false)
        recommendAdapter.setHeaderView(headerView)
        loadRecommendData()
    }

    private fun loadRecommendData() {
        Logger.debug("StickerRecommendView2", "loadRecommendData start")
        context.launchInScope(Dispatchers.IO) {
            // The fallback is used only when getRecommendStickers yields null, so an empty
            // recommended list is applied as is; with no viewModel both sides are null and nothing
            // happens.
            val items = viewModel?.getRecommendStickers() ?: viewModel?.getFallbackStickers()
            items?.let {
                Logger.debug("StickerRecommendView2", "loadRecommendData apply data size = ${it.size}")
                // Changes to the RecyclerView and its adapter have to run on the main thread.
                withContext(Dispatchers.Main) {
                    binding.recommendList.visibility = View.VISIBLE
                    // The adapter is attached only when the first data arrives, so the list has no
                    // adapter until then.
                    if (binding.recommendList.adapter == null) {
                        Logger.debug("StickerRecommendView2", "loadRecommendData adapter = null")
                        binding.recommendList.adapter = recommendAdapter

                    }
                    // Only SelectableOnlineStickerItem entries, the ones a previous load inserted,
                    // are removed, so the adapter's other entries survive a reload; remove is null
                    // when the adapter has no items.
                    val remove =
                        recommendAdapter.items?.filterIsInstance<SelectableOnlineStickerItem>()
                            ?.toCollection(ArrayList())?.apply {
                                Logger.debug("StickerRecommendView2", "loadRecommendData remove items size = $size")
                            }
                    recommendAdapter.removeItems(remove)
                    if (recommendAdapter.isEmpty()) {
                        Logger.debug("StickerRecommendView2", "loadRecommendData adapter isEmpty")
                    }
                    // New stickers go in at index 0, ahead of whatever entries remain.
                    recommendAdapter.insertItems(0, it)
                    Logger.debug("StickerRecommendView2", "loadRecommendData insert size = ${it.size}")
                    // Passes a cap of 4 to the adapter after every load.
                    recommendAdapter.setMaxItemCount(4)
                    // A full refresh follows the removal and insertion, which were made without
                    // finer change notifications.
                    recommendAdapter.notifyDataSetChanged()
                }

            }
        }
    }

    /**
     * Built lazily, on first use by setHeaderView in onAttachedToWindow.
     */
    private val recommendAdapter: StickerFeedAdapter<BaseStickerItem<*>> by lazy {
        StickerFeedAdapter(
            LayoutInflater.from(context),
            object : StickerFeedAdapter.ItemListener<BaseStickerItem<*>> {
                override fun onItemClick(view: View, feedItem: BaseStickerItem<*>?) {
                    Analytics.logEvent(
                        "${viewModel?.getPageName()}_Item_Click",
                        EventReporter.newBuilder()
                            .put("lang", ConfigLoader.getInstance().contentLang2.toString())
                            .build()
                    )
                    // A null item or any other value type opens nothing, but the click event above
                    // has already been logged.
                    when (val value = feedItem?.value) {
                        is WASticker -> {
                            // Local stickers are opened by file path with source "local_list";
                            // online ones are opened by id with source "relateds".
                            ContentOpener.openSticker(
                                context, value.getPath(), false,
                                "local_list"
                            )
                        }

                        is OnlineSticker -> {
                            ContentOpener.openSticker(
                                context,
                                value.id, false,
                                "relateds"
                            )
                        }
                    }
                }

                // Item actions are ignored.
                override fun onItemAction(view: View, feedItem: BaseStickerItem<*>?) {

                }

            }
        ).apply {
            setAdStyle(2)
            footerActionListener = object : FeedViewHolder.FooterActionListener {
                override fun onFooterAction(action: Int) {
                    // 1 opens the store from the footer, 3 reports the footer as shown
                    when (action) {
                        1 -> {
                            StoreHelper.openStore(context, StoreHelper.getStoreUrl(), true)
                            Analytics.logEventWithParams("Footer_GP", EventParams().add("site","Sticker_Preview"))
                        }

                        // Action codes other than 1 and 3 do nothing.
                        3 -> {
                            Analytics.logEventWithParams("Footer_GP_Show", EventParams().add("site","Sticker_Preview"))
                        }

                    }
                }

                // Footer dismissal needs no handling here.
                override fun onFooterDismissed() {

                }

            }
        }
    }

}
