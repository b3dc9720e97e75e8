/*
 * Shows a loading layout by inflating it into this frame when the view is constructed.
 */
package com.android.inputmethod.keyboard.sticker

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.android.inputmethod.latin.R

class KeyboardLoadingView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    init {
        inflate(context, R.layout.B, this)
    }
}
