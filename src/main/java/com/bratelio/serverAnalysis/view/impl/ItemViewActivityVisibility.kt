/*
 * Keeps a flag true between a lifecycle owner's start and stop callbacks, and unregisters itself
 * when that owner is destroyed.
 */
package com.bratelio.serverAnalysis.view.impl

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class ItemViewActivityVisibility: DefaultLifecycleObserver {
    @Volatile
    private var started = false
    
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        started = true
    }
    
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Removing itself here keeps the destroyed lifecycle from holding on to this observer.
        owner.lifecycle.removeObserver(this)
    }
    
    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        started = false
    }
    
}
