/*
 * Forwards each lifecycle event to whichever callback the held State contains at that moment, so
 * an updated lambda takes effect without re-registering the observer.
 */
package com.bratelio.sticker.moudle.search.compose

import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * 持有回调状态的LifecycleEventObserver，把生命周期事件转发给状态中当前的回调
 */
class ComposeAdBannerLifecycleObserver: LifecycleEventObserver {
    /**
     * Must be assigned before the observer is added to a lifecycle; onStateChanged reads it
     * directly, and an unassigned value throws.
     */
    lateinit var actionState : State<(LifecycleOwner,Lifecycle.Event)->Unit>
    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        this.actionState.value.invoke(owner,event)
    }
}
