package com.calrolin.collection

import androidx.room.Entity

/**
 * Link row: sticker stickerId is in collection collectionName.
 */
@Entity(
    tableName = "lib_entry_collection_sticker",
    primaryKeys = ["collectionName", "stickerId"]
)
class EntryCollectionSticker(
    val collectionName: String,
    val stickerId: String
)
