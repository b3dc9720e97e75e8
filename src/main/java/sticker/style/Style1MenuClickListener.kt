/*
 * Wraps a click callback so that each menu click is logged and is forwarded only when the view's
 * isRepeatClick() check reports false.
 */
package sticker.style

import android.view.View
import logging.Logger
import com.bratelio.sticker.utils.extensions.isRepeatClick

class Style1MenuClickListener(private val listener: (View) -> Unit) : (View) -> Unit {
    override fun invoke(v: View) {
        Logger.debug("SlStyle1", "menu click")
        // Clicks are dropped while isRepeatClick() is true.
        if (v.isRepeatClick()) {
            return
        }
        listener.invoke(v)
    }
}
