/*
 * A lifecycle observer that forwards every EventMessage from the EventBus to callback between the
 * owner's create and destroy events. Subscribing replaces any earlier subscription and stores its
 * Disposable in a CompositeDisposable, which is disposed and released on destroy.
 */
package com.bratelio.sticker.utils.extensions

import events.EventBus
import events.EventMessage
import events.EventObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

class FragmentRxBusObserver : DefaultLifecycleObserver {

    private var disposables: CompositeDisposable? = null

    /**
     * This must be set before the first event arrives, because onNext reads it without a check.
     */
    lateinit var callback: (EventMessage) -> Unit

    /**
     * Both the annotations and the DefaultLifecycleObserver overrides lead here. Even if both
     * fire, subscribe first tears down the previous subscription, so only one stays live.
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_CREATE)
    fun connectListener() {
        subscribe()
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    fun disconnectListener() {
        unsubscribe()
    }

    override fun onCreate(owner: LifecycleOwner) {
        connectListener()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        disconnectListener()
    }

    private fun subscribe() {
        this.unsubscribe()
        disposables = CompositeDisposable()
        EventBus.getDefault().ofType(EventMessage::class.java)
            .subscribe(object : EventObserver<EventMessage>() {

                override fun onNext(msgEvent: EventMessage) {
                    callback.invoke(msgEvent)
                }

                override fun onSubscribe(disposable: Disposable) {
                    disposables?.add(disposable)
                }

            })
    }

    private fun unsubscribe() {
        disposables?.run {
            if (!isDisposed) {
                clear()
                dispose()
            }
            // Set to null even when already disposed, so the next subscribe always creates a new one.
            disposables = null
        }
    }
}
