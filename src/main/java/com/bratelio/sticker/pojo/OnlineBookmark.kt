package com.bratelio.sticker.pojo

/**
 * A collection of stickers kept on the server (JSON fields "id" and "name").
 */
data class OnlineBookmark(
    val id: String,
    val name: String?
)
