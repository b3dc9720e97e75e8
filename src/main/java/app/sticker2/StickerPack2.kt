/*
 * Room row for a sticker pack in table sticker_packs, keyed by id, with its stickers kept as JSON
 * through StickerConverters. The three timestamps drive update tracking: the DAO orders packs by
 * createTime and writes viewTime.
 */
package app.sticker2

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

@Entity(tableName = "sticker_packs")
@TypeConverters(StickerConverters::class)
data class StickerPack2(
    @PrimaryKey val id: String,
    val name: String,
    val icon: String,
    var version: String = "1",
    val animated: Boolean = false,
    val sourceAppName: String,
    val sourceAppId: String,
    val sourceAppVersion: String,
    var stickers: MutableList<Sticker2> = mutableListOf(),
    var createTime: Long = System.currentTimeMillis(),
    var viewTime: Long = 0L,
    var updateTime: Long = System.currentTimeMillis()
) {
    /**
     * A new pack has viewTime 0 and updateTime set to now, so it reports an update until viewTime
     * is set to a time at or past updateTime.
     */
    val hasUpdate: Boolean
        get() = viewTime < updateTime

    override fun toString(): String =
        "StickerPack(id=$id, name=$name, icon=$icon, version=$version, animated=$animated" +
            ", sourceAppName=$sourceAppName, sourceAppId=$sourceAppId, sourceAppVersion=$sourceAppVersion" +
            ", stickers=$stickers, createTime=$createTime, viewTime=$viewTime, updateTime=$updateTime)"
}
