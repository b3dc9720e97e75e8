/*
 * An AppCompat text view that calls the setBackgroundResOrDefault extension once during
 * construction, so every inflated instance gets it.
 */
package com.bratelio.sticker.widgets.waterripple

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.bratelio.sticker.utils.extensions.setBackgroundResOrDefault

class WaterRippleTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    init {
        setBackgroundResOrDefault()
    }
}
