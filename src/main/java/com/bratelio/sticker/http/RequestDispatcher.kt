package com.bratelio.sticker.http

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Where the blocking part of a suspend API request runs.
 */
object RequestDispatcher {

    @JvmStatic
    fun get(): CoroutineDispatcher = Dispatchers.IO
}
