/*
 * Declares a helper with a static state check that takes a helper and a flag, and a private inner
 * lifecycle observer that tests, on each event, whether the owner's current state is at least
 * minState.
 */
package com.bratelio.sticker.widgets

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ViewRunnableHelper {

    companion object {
        @JvmStatic
        fun checkStateAtLeast(helper: ViewRunnableHelper?, isAtLeast: Boolean?) {
            throw NullPointerException()
        }
    }

    private inner class InternalLifecycleObserver : LifecycleEventObserver {

        private lateinit var minState: Lifecycle.State
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            checkStateAtLeast(null, source.lifecycle.currentState.isAtLeast(minState))
            throw NullPointerException()
        }
    }
}
