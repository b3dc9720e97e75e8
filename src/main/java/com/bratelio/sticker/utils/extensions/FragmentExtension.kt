/*
 * Runs fragment work only while the host is alive. The always callback runs every time. The
 * attached-only callback and coroutine launches run only when the activity is not dead, the view
 * exists and the fragment is added. Coroutines use the view lifecycle's scope, so they are
 * cancelled when the view is destroyed.
 */
package com.bratelio.sticker.utils.extensions

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.sticker.ViewUtils
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 先运行 [always]
 * 再运行 [whenAttached]， 在发生 crash 的情况下， [whenAttached] 不会执行
 */
fun Fragment.runIfStillAttached(
    always: (() -> Unit)? = {},
    whenAttached: (() -> Unit)? = {}
) {
    always?.invoke()
    // The view != null check also protects lifeSafeLaunch, whose callback reads
    // viewLifecycleOwner, which throws when there is no view.
    if (!ViewUtils.isActivityDead(activity) && view != null && isAdded && whenAttached != null) {
        whenAttached()
    }
}

// 有一些操作需要在activity resumed的时候才可以执行
fun Fragment.runWhenResumed(job: () -> Unit) {
    // viewLifecycleOwner throws without a view, so without a view the job is silently dropped and
    // never queued.
    if (view != null) {
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            job.invoke()
        }
    }
}

fun Fragment.lifeSafeLaunch(context: CoroutineContext, block: suspend CoroutineScope.() -> Unit) {
    this.runIfStillAttached(
        whenAttached = {
            viewLifecycleOwner.lifecycleScope.launch(context) {
                block.invoke(this)
            }
        }
    )
}
