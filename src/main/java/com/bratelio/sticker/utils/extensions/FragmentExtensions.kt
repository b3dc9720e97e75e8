@file:JvmName("FragmentExtensions")

package com.bratelio.sticker.utils.extensions

import androidx.fragment.app.Fragment

/**
 * Runs [block] only while the fragment is added, has its view and a live activity.
 */
fun Fragment.runSafely(block: () -> Unit) {
    runIfStillAttached(whenAttached = block)
}
