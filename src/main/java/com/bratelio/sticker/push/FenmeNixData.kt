package com.bratelio.sticker.push

import com.squareup.moshi.JsonClass

/**
 * One recall push: title and subtitle of the notification, its cover image and the link it opens.
 */
@JsonClass(generateAdapter = true)
data class FenmeNixData(
    val title: String?,
    val subTitle: String?,
    val cover: String?,
    val shortLink: String
)
