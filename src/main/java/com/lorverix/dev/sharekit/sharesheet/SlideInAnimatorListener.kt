package com.lorverix.dev.sharekit.sharesheet

import android.animation.Animator
import android.view.View
import android.widget.FrameLayout

/**
 * Keeps the running slide-in animator in the container's tag, so a newer slide can cancel it, and
 * puts the sheet back in place when the animation ends or is cancelled.
 */
class SlideInAnimatorListener(
    private val container: FrameLayout,
    private val sheet: View?,
    private val tagHolder: View
) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
        tagHolder.tag = animation
    }

    override fun onAnimationEnd(animation: Animator) {
        finish(animation)
    }

    override fun onAnimationCancel(animation: Animator) {
        finish(animation)
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    private fun finish(animation: Animator) {
        if (container.tag === animation) {
            container.tag = null
        }
        if (tagHolder.tag === animation) {
            tagHolder.tag = null
        }
        sheet?.translationY = 0f
    }
}
