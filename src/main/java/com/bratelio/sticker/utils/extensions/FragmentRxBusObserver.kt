package com.bratelio.sticker.utils.extensions

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

class FragmentRxBusObserver : DefaultLifecycleObserver {

    private var disposables: li.a_2? = null

    /**
     * Must be assigned before the first event arrives, or invoking it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var callback: (ci.a_2) -> Unit

    @OnLifecycleEvent(value = Lifecycle.Event.ON_CREATE)
    fun connectListener() {
        subscribe()
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    fun disconnectListener() {
        unsubscribe()
    }

    private fun subscribe() {
        // Drops any earlier disposables first, so subscribing again never keeps two live ones.
        this.unsubscribe()
        disposables = li.a_2()
        ci.c_2.b().f(ci.a_2::class.java)
            .c(object : ci.d_2<ci.a_2>() {

                override fun b(msgEvent: ci.a_2) {
                    callback.invoke(msgEvent)
                }

                override fun a(disposable: li.b) {
                    disposables?.a(disposable)
                }

            })
    }

    private fun unsubscribe() {
        disposables?.run {
            if (!f()) {
                d()
                dispose()
            }
            // Set to null even when f() is true, so the next subscribe always creates a new one.
            disposables = null
        }
    }
}
