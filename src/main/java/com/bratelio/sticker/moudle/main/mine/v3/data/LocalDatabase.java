package com.bratelio.sticker.moudle.main.mine.v3.data;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.bratelio.sticker.moudle.main.mine.v3.data.pack.MineLocalPack;

import data.local.PackDao;

/**
 * The app's local Room database ("app_local_database.db"): the packs the user made.
 */
@Database(entities = {MineLocalPack.class}, version = 1, exportSchema = false)
public abstract class LocalDatabase extends RoomDatabase {
    public abstract PackDao packDao();
}
