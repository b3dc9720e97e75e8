/*
 * Feeds a ViewPager with one StickerPackView per pack, created on demand and removed when the
 * pager destroys the page. It remembers the page that shows the history pack, so updatePack can
 * rebind just that page with fresh data.
 */
package app.keyboard.sticker

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import app.sticker2.StickerPack2
import app.sticker2.isHistoryPack
import com.android.inputmethod.keyboard.KeyboardActionListener

class StickerPagerAdapter(
    private val packs: List<StickerPack2>,
    private val keyboardActionListener: KeyboardActionListener,
    private val showLoadingBlock: (() -> Unit)?
) : PagerAdapter() {

    /**
     * Holds the most recently created history page and stays null until that page exists.
     */
    private var currentView: StickerPackView? = null
    var parentHeight = 0
    var onRemoveClick: ((StickerPack2) -> Unit)? = null

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val stickerPackView = StickerPackView(container.context, null).apply {
            // Settings are copied before bind reads them, so parentHeight and onRemoveClick must
            // be set on this adapter before any page is created.
            this.parentHeight = this@StickerPagerAdapter.parentHeight
            this.showLoadingBlock = this@StickerPagerAdapter.showLoadingBlock
            this.onRemoveClick = this@StickerPagerAdapter.onRemoveClick
            bind(packs[position], keyboardActionListener)
        }
        if (packs[position].isHistoryPack()) {
            currentView = stickerPackView
        }
        container.addView(stickerPackView)
        return stickerPackView
    }

    fun updatePack(pack: StickerPack2?) {
        // A null pack, or no history page yet, leaves the pager unchanged.
        if (pack != null) {
            currentView?.bind(pack, keyboardActionListener)
        }

    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int = packs.size

    /**
     * instantiateItem returns the view itself as the page key, so equality matches a page to its
     * view.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj
}
