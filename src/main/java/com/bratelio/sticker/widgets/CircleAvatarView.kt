/*
 * Shows an image from a SimpleDraweeView as a circle: the child fills the frame, and each child
 * draw pass is clipped to a rounded-rectangle path that is rebuilt whenever the view's size
 * changes.
 */
package com.bratelio.sticker.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.facebook.drawee.view.SimpleDraweeView
import kotlin.math.max

/**
 * 圆形的头像 View
 */
class CircleAvatarView @JvmOverloads constructor(
    context: Context,
    set: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, set, defStyle) {

    var simpleDraweeView = SimpleDraweeView(context)

    init {
        setBackgroundColor(Color.TRANSPARENT)
        addView(simpleDraweeView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private val clipPath = Path()
    private val rect = RectF()

    override fun dispatchDraw(canvas: Canvas) {
        // Save and restore keep the clip from leaking into later drawing on the same canvas.
        canvas.save()
        canvas.clipPath(clipPath)
        super.dispatchDraw(canvas)
        canvas.restore()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The radius is half the larger side, so a 120×120 view gets radius 60 and the rounded
        // rect becomes a full circle.
        val radius = max(w, h) / 2f
        clipPath.reset()
        rect.set(0f, 0f, w * 1f, h * 1f)
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW)
    }
}
