/*
 * Builds a title bar from an inflated layout bound through a view binding: a back icon that
 * finishes the host Activity, a title text, and a right-side text that becomes visible once it is
 * set.
 */
package com.bratelio.sticker.widgets

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.CommonTitleBarBinding
import com.wastickerkit.keyboard.R

class CommonTitleView(context: Context, attr: AttributeSet?) : ConstraintLayout(context, attr) {

    private val binding: CommonTitleBarBinding

    init {
        inflate(context, R.layout.view_user_common_header, this)
        binding = CommonTitleBarBinding.bind(this)

        binding.commonBack.setOnClickListener {
            finishActivity(context, it)
        }
    }

    fun setTitleText(titleText: String) {
        binding.commonTitle.text = titleText
    }

    private fun finishActivity(context: Context, view: View) {
        // Only an Activity context is finished; for any other context, such as a wrapper around
        // one, the back click does nothing.
        if (context is Activity) {
            context.finish()
        }
    }

    fun setRightText(rightText: String) {
        binding.rightTitle.text = rightText
        binding.rightTitle.visibility = VISIBLE
    }

    /**
     * These getters let callers set their own listeners, which replace the default back behaviour
     * or add a tap to the right text.
     */
    fun getBackView(): AppCompatImageView {
        return binding.commonBack
    }
    fun getRightView(): AppCompatTextView {
        return binding.rightTitle
    }
}
