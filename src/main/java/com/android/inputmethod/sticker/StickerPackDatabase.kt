/*
 * Room database holding StickerPack2 rows at schema version 1, reached through its StickerPackDao.
 */
package com.android.inputmethod.sticker

import androidx.room.Database
import androidx.room.RoomDatabase
import app.sticker2.StickerPack2
import app.sticker2.StickerPackDao

@Database(entities = [StickerPack2::class], version = 1, exportSchema = false)
abstract class StickerPackDatabase : RoomDatabase() {

    abstract fun stickerPackDao(): StickerPackDao

}
