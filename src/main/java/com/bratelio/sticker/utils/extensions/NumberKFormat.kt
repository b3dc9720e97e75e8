/*
 * Shortens number strings of 1000 or more to one decimal plus K, e.g. "1234" → 1.234 → "1.2K".
 * Smaller or unparseable input is returned unchanged, and parse failures are logged.
 */
package com.bratelio.sticker.utils.extensions

import logging.Logger

fun String.toKString(): String {
    try {
        val numDouble = toDouble()
        if (numDouble >= 1000) {
            return String.format("%.1f", numDouble / 1000) + "K"
        }
    } catch (exception: Exception) {
        Logger.error("NumToK", exception)
    }
    return this
}
