/*
 * Smoothly scrolls a RecyclerView by the distance between a target view's top and the list's
 * current scroll offset. The work is posted to the target's message queue so that it runs after
 * pending work, and nothing happens when the target is null.
 */
package sticker.helper

import android.graphics.Rect
import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object StickerPackUiHelper {
    @JvmStatic
    fun smoothToRecommend(
        rv: RecyclerView?,
        target: View?
    ) {
        GlobalScope.launch(Dispatchers.Main) {
            target?.post { scrollToView(target, rv) }
        }
    }

    private fun scrollToView(
        target: View,
        rv: RecyclerView?
    ) {
        val rect = Rect()
        target.getHitRect(rect)
        // Starting a non-touch nested scroll lets nested-scrolling parents take part in this
        // programmatic scroll.
        rv?.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_NON_TOUCH)
        // Example: a hit rect top of 1200 and a scroll offset of 400 give a smooth scroll of 800
        // pixels; a null list skips both calls.
        rv?.smoothScrollBy(0, rect.top - rv.computeVerticalScrollOffset())
    }
}
