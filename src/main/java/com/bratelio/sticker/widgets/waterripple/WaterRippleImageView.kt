/*
 * An AppCompat image view that calls the setBackgroundResOrDefault extension once during
 * construction, so every inflated instance gets it.
 */
package com.bratelio.sticker.widgets.waterripple

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bratelio.sticker.utils.extensions.setBackgroundResOrDefault

class WaterRippleImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    init {
        setBackgroundResOrDefault()
    }
}
