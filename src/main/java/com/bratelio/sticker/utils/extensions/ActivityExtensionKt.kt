/*
 * Provides two Activity helpers. The first ties an EventBus subscription for EventMessage to the
 * activity lifecycle, and the second runs a block once the activity is resumed. mixinRxBus
 * registers an anonymous lifecycle observer that subscribes in onCreate, keeps the subscription's
 * Disposable in a CompositeDisposable, and disposes it in onDestroy.
 */
@file:JvmName("ActivityExtensionKt")

package com.bratelio.sticker.utils.extensions

import androidx.appcompat.app.AppCompatActivity
import events.EventBus
import events.EventMessage
import events.EventObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

/**
 * Delivers each EventMessage event to onNext from onCreate until onDestroy of this activity.
 */
public fun AppCompatActivity.mixinRxBus(onNext: (EventMessage) -> Unit) {
    // If the activity is already created when this runs, the lifecycle replays onCreate to the new
    // observer, so the subscription still happens.
    lifecycle.addObserver(object : DefaultLifecycleObserver {
        private var disposables: CompositeDisposable? = null

        override fun onCreate(owner: LifecycleOwner) {
            super.onCreate(owner)
            subscribe()
        }

        override fun onDestroy(owner: LifecycleOwner) {
            super.onDestroy(owner)
            unsubscribe()
        }

        private fun subscribe() {
            // Dropping any earlier subscription first keeps at most one live subscription if
            // onCreate is delivered again.
            this.unsubscribe()
            disposables = CompositeDisposable()
            EventBus.getDefault().ofType(EventMessage::class.java)
                .subscribe(object : EventObserver<EventMessage>() {
                    override fun onSubscribe(disposable: Disposable) {
                        disposables?.add(disposable)
                    }

                    override fun onNext(msgEvent: EventMessage) {
                        onNext(msgEvent)
                    }

                })
        }

        private fun unsubscribe() {
            disposables?.run {
                if (!isDisposed) {
                    clear()
                    dispose()
                }
                // Set to null even when already disposed, so the next subscribe always creates a new
                // one.
                disposables = null
            }
        }

    })
}

fun AppCompatActivity.runWhenResumed(job: () -> Unit) {
    // launchWhenResumed waits until the lifecycle is at least RESUMED before running the block,
    // and the coroutine is cancelled when the activity is destroyed.
    lifecycleScope.launchWhenResumed {
        job()
    }
}
