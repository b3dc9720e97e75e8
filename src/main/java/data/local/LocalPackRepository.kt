/*
 * Room-backed store of local packs. A database built on first use serves reads and inserts under a
 * lock on that database object. Each insert that returns normally signals ChangeType.CreatePack,
 * so registered listeners learn of the new pack.
 */
package data.local

import androidx.annotation.WorkerThread
import androidx.room.Room
import com.bratelio.sticker.moudle.main.mine.v3.data.LocalDatabase
import com.bratelio.sticker.moudle.main.mine.v3.data.pack.MineLocalPack
import db.AppContext

object LocalPackRepository {

    private var database: LocalDatabase? = null

    /**
     * Built from the application context on the first call; later calls return the cached
     * instance.
     */
    private fun getDatabase(): LocalDatabase {
        if (database == null) {
            synchronized(LocalDatabase::class) {
                val context = AppContext.get().applicationContext
                database = Room.databaseBuilder(
                            context,
                            LocalDatabase::class.java,
                            "app_local_database.db")
                    .allowMainThreadQueries()
                    .build();
            }
        }
        return database as LocalDatabase
    }

    @JvmStatic
    @WorkerThread
    fun getAllPackIds():List<String>{
        return getAllPacks().map { it.id }.toList()
    }

    @JvmStatic
    @WorkerThread
    fun getAllPacks():List<MineLocalPack>{
        synchronized(getDatabase()) {
            return getDatabase().packDao().queryAll()
        }
    }

    @JvmStatic
    @WorkerThread
    fun addPack(pack: MineLocalPack) {
        synchronized(getDatabase())
        {
            getDatabase().packDao().insert(pack)
        }
        // Runs only after the insert returns, so a listener that calls getAllPacks sees the new
        // row; an insert that throws skips the signal.
        ChangeType.CreatePack.markChange()
    }
}
