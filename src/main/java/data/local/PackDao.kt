/*
 * Room DAO for the mine_local_pack table: insert returns the new row id, and queryAll reads every
 * row.
 */
package data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.bratelio.sticker.moudle.main.mine.v3.data.pack.MineLocalPack

@Dao
interface PackDao {

    @Insert
    fun insert(pack: MineLocalPack): Long

    @Query("SELECT * FROM mine_local_pack")
    fun queryAll(): List<MineLocalPack>
}
