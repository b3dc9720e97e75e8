/*
 * Context helpers for starting coroutines and for inflating layouts without a parent view.
 */
package com.bratelio.sticker.utils.extensions

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.LayoutRes
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

public fun Context.launchInScope(
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit
): Job {
    // A LifecycleOwner context, such as an activity, gets a job that is cancelled on destroy. Any
    // other context falls back to GlobalScope, whose job is tied to no lifecycle and can only be
    // stopped through the returned Job.
    if (this is LifecycleOwner) {
        return lifecycleScope.launch(context, start, block)
    } else {
        return GlobalScope.launch(context, start, block)
    }
}

@SuppressLint("InflateParams")
fun Context.inflateView(@LayoutRes layoutId: Int): View {
    // With a null parent, the root view's layout_ attributes from XML are not applied and the view
    // is not attached to anything.
    return LayoutInflater.from(this).inflate(layoutId, null)
}
