package com.bratelio.sticker.http

import java.util.concurrent.Executor
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs the asynchronous API requests. Waiting requests are ordered by their own compareTo, so they
 * must be Comparable (HttpApiRequest is).
 */
object RequestExecutor {

    private val counter = AtomicInteger()

    private val executor: ThreadPoolExecutor by lazy {
        ThreadPoolExecutor(
            4, 4, 30L, TimeUnit.SECONDS, PriorityBlockingQueue<Runnable>()
        ) { r -> Thread(r, "HttpApi-" + counter.incrementAndGet()) }.apply {
            allowCoreThreadTimeOut(true)
        }
    }

    @JvmStatic
    fun get(): Executor = executor
}
