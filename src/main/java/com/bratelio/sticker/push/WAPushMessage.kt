package com.bratelio.sticker.push

import android.net.Uri
import com.squareup.moshi.JsonClass

/**
 * One WhatsApp-session push message as the server sends it. style 2 and 3 are shown as a
 * conversation. imageUri is set locally once thumb has been downloaded; it is not part of the JSON.
 */
@JsonClass(generateAdapter = true)
data class WAPushMessage(
    val style: Int,
    val title: String,
    val body: String,
    val deeplink: String,
    val label: String,
    val thumb: String? = null,
    val buttonText: List<String>? = null,
    var imageUri: Uri? = null
)
