package com.bratelio.sticker.utils.extensions.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Runs block each time targetEvent arrives, one run at a time, and resumes continuation when the
 * owner reaches ON_DESTROY.
 */
private class WhenOnLifecycleObserver(
    private val targetEvent: Lifecycle.Event,
    private val scope: CoroutineScope,
    private val continuation: Continuation<Unit>,
    private val mutex: Mutex,
    private val block: suspend CoroutineScope.() -> Unit
) : LifecycleEventObserver {

    /**
     * Holds only the latest launch, so ON_DESTROY cancels that job alone.
     */
    private var job: Job? = null

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            targetEvent -> {
                job = scope.launch {
                    // Wrap the block call with a mutex to make sure that
                    // if it is invoked multiple times, subsequent calls
                    // wait until the current async block finishes.
                    mutex.withLock {
                        // Makes withLock wait for coroutines started inside block, so the next run
                        // starts only after all of them finish.
                        coroutineScope {
                            block()
                        }
                    }
                }
            }
            Lifecycle.Event.ON_DESTROY -> {
                // Cancel coroutine and resume to continue
                job?.cancel()
                job = null
                continuation.resume(Unit)
            }
            else -> {
                // Ignore other lifecycle events
            }
        }
    }
}
