@file:JvmName("ActivityExtensionKt")

package com.bratelio.sticker.utils.extensions

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

/**
 * Delivers each ci.a_2 event to onNext from onCreate until onDestroy of this activity.
 */
public fun AppCompatActivity.mixinRxBus(onNext: (ci.a_2) -> Unit) {
    lifecycle.addObserver(object : DefaultLifecycleObserver {
        private var disposables: li.a_2? = null

        override fun onCreate(owner: LifecycleOwner) {
            super.onCreate(owner)
            subscribe()
        }

        override fun onDestroy(owner: LifecycleOwner) {
            super.onDestroy(owner)
            unsubscribe()
        }

        private fun subscribe() {
            // Drops any earlier disposables first, so subscribing again never keeps two live ones.
            this.unsubscribe()
            disposables = li.a_2()
            ci.c_2.b().f(ci.a_2::class.java)
                .c(object : ci.d_2<ci.a_2>() {
                    override fun a(disposable: li.b) {
                        disposables?.a(disposable)
                    }

                    override fun b(msgEvent: ci.a_2) {
                        onNext(msgEvent)
                    }

                })
        }

        private fun unsubscribe() {
            disposables?.run {
                if (!f()) {
                    d()
                    dispose()
                }
                // Set to null even when f() is true, so the next subscribe always creates a new
                // one.
                disposables = null
            }
        }

    })
}

/**
 * The job waits until the activity is at least RESUMED and is cancelled with the activity's
 * lifecycle.
 */
fun AppCompatActivity.runWhenResumed(job: () -> Unit) {
    lifecycleScope.launchWhenResumed {
        job()
    }
}
