package keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Reports the soft keyboard appearing and disappearing in an activity. The keyboard counts as
 * shown when it covers more than 15% of the window's content view. The listener gets only changes,
 * and is dropped when the activity is destroyed.
 */
object KeyboardVisibilityListener {
    private const val MIN_KEYBOARD_RATIO = 0.15f

    fun observe(activity: Activity, listener: (Boolean) -> Unit) {
        val content = activity.findViewById<View>(android.R.id.content) ?: return
        val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            private val visibleFrame = Rect()
            private var shown = isShown(content, visibleFrame)

            override fun onGlobalLayout() {
                val nowShown = isShown(content, visibleFrame)
                if (nowShown != shown) {
                    shown = nowShown
                    listener(nowShown)
                }
            }
        }
        content.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        (activity as? LifecycleOwner)?.lifecycle?.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    content.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
                    source.lifecycle.removeObserver(this)
                }
            }
        })
    }

    private fun isShown(content: View, visibleFrame: Rect): Boolean {
        val rootHeight = content.rootView.height
        if (rootHeight == 0) return false
        content.getWindowVisibleDisplayFrame(visibleFrame)
        val covered = rootHeight - visibleFrame.bottom
        return covered > rootHeight * MIN_KEYBOARD_RATIO
    }
}
