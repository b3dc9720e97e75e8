package com.calrolin.collection

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * A sticker collection row of the v2 table `lib_entry_collection` (see CollectionsMigration1To2).
 * anim: -1 takes either kind, 0 static only, 1 animated only. sourceType: 1 built-in, 2 made by
 * the user, 4 cloned; sourceValue is the clone source.
 */
@Entity(tableName = "lib_entry_collection")
class EntryCollection(
    val id: String,
    @PrimaryKey val name: String,
    val anim: Int,
    val allowSearch: Boolean,
    val updateId: Long,
    val sourceType: Int,
    val sourceValue: String?
) {
    /**
     * A new collection (updateId 0). isBuiltIn stores it as built-in (sourceType 1) whatever
     * sourceType says; sourceJson becomes sourceValue.
     */
    @Ignore
    constructor(
        id: String,
        name: String,
        anim: Int,
        allowSearch: Boolean,
        isBuiltIn: Boolean,
        sourceType: Int,
        sourceJson: String
    ) : this(id, name, anim, allowSearch, 0L, if (isBuiltIn) 1 else sourceType, sourceJson)
}
