/*
 * Turns a click callback into a function object that logs each menu click and skips the call when
 * the view's isRepeatClick() check says the click is a repeat.
 */
package sticker.style

import android.view.View
import logging.Logger
import com.bratelio.sticker.utils.extensions.isRepeatClick

class Style2MenuClickListener(private val onClickListener: (View) -> Unit) : (View) -> Unit {
    override fun invoke(v: View) {
        Logger.debug("SlStyle2", "menu click")
        // Clicks are dropped while isRepeatClick() is true.
        if (v.isRepeatClick()) {
            return
        }
        onClickListener.invoke(v)
    }
}
