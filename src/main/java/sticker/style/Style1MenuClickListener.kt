package sticker.style

import android.view.View
import logging.Logger
import com.bratelio.sticker.utils.extensions.isAttached

/**
 * Style 1 menu click handler.
 */
class Style1MenuClickListener(private val listener: (View) -> Unit) : (View) -> Unit {
    override fun invoke(v: View) {
        Logger.debug("SlStyle1", "menu click")
        // Clicks are dropped while isAttached() is true.
        if (v.isAttached()) {
            return
        }
        listener.invoke(v)
    }
}
