/*
 * Room database for collections, their stickers and the links between them, opened once per
 * process through getDatabase and upgraded from version 1 by CollectionsMigration1To2.
 */
package com.calrolin.collection

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.collection.CollectionDao

@Database(
    entities = [EntryCollection::class, EntrySticker::class, EntryCollectionSticker::class],
    version = 2
)
abstract class CollectionsDatabase : RoomDatabase() {

    abstract fun collectionDao(): CollectionDao

    companion object {
        @Volatile
        private var instance: CollectionsDatabase? = null

        /**
         * The volatile field lets later calls skip the lock, and the second check inside it stops
         * two threads from each building a database; the application context keeps the singleton
         * from holding an activity.
         */
        fun getDatabase(context: Context): CollectionsDatabase {
            if (instance == null) {
                synchronized(CollectionsDatabase::class) {
                    if (instance != null) return instance as CollectionsDatabase
                    instance = Room.databaseBuilder(
                        context.applicationContext,
                        CollectionsDatabase::class.java,
                        "app_collection_database.db"
                    )
                        .allowMainThreadQueries()
                        .addMigrations(CollectionsMigration1To2())
                        .build()
                }
            }
            return instance as CollectionsDatabase
        }
    }
}
