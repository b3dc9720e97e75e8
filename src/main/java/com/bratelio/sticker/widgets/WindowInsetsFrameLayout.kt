package com.bratelio.sticker.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.WindowInsets
import android.widget.FrameLayout

/**
 * A {@link FrameLayout} subclass that barely overrides {@link #dispatchApplyWindowInsets}
 * to re-wrap the {@code WindowInsets} with a copy and passes it to children views.
 *
 */
class WindowInsetsFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    override fun dispatchApplyWindowInsets(insets: WindowInsets): WindowInsets {
        try {
            // Insets that are already consumed are not passed to children.
            if (!insets.isConsumed) {
                val childCount = childCount
                for (i in 0 until childCount) {
                    // Each child gets its own copy, so consumption by one child leaves its
                    // siblings' insets untouched.
                    getChildAt(i).dispatchApplyWindowInsets((WindowInsets(insets)))
                }
            }
        } catch (e: Exception) {

        }

        // The insets passed in are always returned, whatever the children do.
        return insets
    }
}
