/*
 * Room access to sticker_packs: insert-or-replace by id, fetch one or all packs, delete, update,
 * and set a pack's view time.
 */
package app.sticker2

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface StickerPackDao {
    /**
     * REPLACE makes a second insert with the same id overwrite the stored pack.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPack(pack: StickerPack2)

    @Query("SELECT * FROM sticker_packs WHERE id = :id")
    fun getPackById(id: String): StickerPack2?

    @Query("SELECT * FROM sticker_packs ORDER BY createTime DESC")
    fun getAllPacks(): List<StickerPack2>

    /**
     * Delete and update match the row by primary key id.
     */
    @Delete
    fun deletePack(pack: StickerPack2)

    @Update
    fun updatePack(pack: StickerPack2)

    /**
     * Changes only viewTime, which is how a pack's hasUpdate becomes false.
     */
    @Query("UPDATE sticker_packs SET viewTime = :time WHERE id = :packID")
    fun updateViewTime(packID: String, time: Long)
}
