package com.calrolin.collection

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A sticker row of the collections database: id and anim (1 animated, 0 static).
 */
@Entity(tableName = "lib_entry_sticker")
class EntrySticker(
    @PrimaryKey val id: String,
    val anim: Int
)
