/*
 * Passes each list element to putValues as a separate vararg value under one key.
 */
package com.bratelio.sticker.utils.extensions

import storage.KeyValueStore

fun KeyValueStore.putList(key: String, list: List<Any>) {
    putValues(key, *list.toTypedArray())
}
