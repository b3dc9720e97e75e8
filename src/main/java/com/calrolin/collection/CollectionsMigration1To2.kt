/*
 * Moves the collection table from schema 1 to 2 by copying its rows into a new table with
 * sourceType and sourceValue columns, dropping the old table and renaming the new one into place.
 */
package com.calrolin.collection

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import db.AppContext

/**
 * 为 EntryCollection 新的 sourceType 字段，更新旧类型数据
 */
class CollectionsMigration1To2 : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // 1. 创建一张结构字段类型都一样的新表，为其添加 sourceType 字段
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `lib_entry_collection_new` (" +
                    "`id` TEXT NOT NULL, " +
                    "`name` TEXT NOT NULL, " +
                    "`anim` INTEGER NOT NULL, " +
                    "`allowSearch` INTEGER NOT NULL, " +
                    "`updateId` INTEGER NOT NULL, " +
                    "`sourceType` INTEGER NOT NULL, " +
                    "`sourceValue` TEXT, " +
                    "PRIMARY KEY(`name`)" +
                    ")"
        )

        // 2. 转移数据，更新 sourceType 字段
        // 1: 内置 ， 2: 自定义 ，4: 克隆
        val builtInName1 = AppContext.getContext().getString(R.string.collection_liked_anim_sticker)
        // Both built-in names come from the app's current string resources, so which rows count as
        // built in depends on the locale when the migration runs.
        val builtInName2 = AppContext.getContext().getString(R.string.collection_liked_static_stickers)
        // Each row gets sourceType 1 if its name is a built-in name, else 4 if cloneId is
        // non-empty, else 2, and cloneId becomes sourceValue; a custom row with cloneId abc
        // becomes type 4 with sourceValue abc.
        database.execSQL(
            "INSERT INTO `lib_entry_collection_new` " +
            "(`id`, `name`, `anim`, `allowSearch`, `updateId`, `sourceType`, `sourceValue`) " +
            "SELECT `id`, `name`, `anim`, `allowSearch`, `updateId`, " +
            "CASE " +
            "WHEN `name` in (?,?) THEN 1 " +
            "WHEN `cloneId` IS NOT NULL AND `cloneId` != '' THEN 4 " +
            "ELSE 2 " +
            "END, " +
            "`cloneId` " +
            "FROM `lib_entry_collection`",
            arrayOf<Any>(builtInName1, builtInName2)
        )

        // 3. 删除旧表
        database.execSQL("DROP TABLE `lib_entry_collection`")

        // 4. 更换新表名为旧表名称
        database.execSQL("ALTER TABLE `lib_entry_collection_new` RENAME TO `lib_entry_collection`")
    }
}
