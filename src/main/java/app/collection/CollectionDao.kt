/*
 * Room queries over three tables: collections, stickers, and the link rows that pair a collection
 * name with a sticker id. Link lookups return only link rows; getStickersByIds or
 * getCollectionsByName then turn their ids or names into full rows. Each delete touches one table
 * and leaves related rows in the others.
 */
package app.collection

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.calrolin.collection.EntryCollection
import com.calrolin.collection.EntryCollectionSticker
import com.calrolin.collection.EntrySticker

/**
 * Queries of the collections database. Collections keep their insertion order (rowid);
 * getAllCollections lists the newest first (the select dialog's "by create" order, whose first
 * entry is the collection just made).
 */
@Dao
interface CollectionDao {

    @Query("SELECT * FROM lib_entry_collection ORDER BY rowid DESC")
    fun getAllCollections(): List<EntryCollection>

    /**
     * Higher updateId values come first, and equal values keep insertion order, so collections
     * with the same updateId stay in the order they were made.
     */
    @Query("SELECT name FROM lib_entry_collection ORDER BY updateId DESC, rowid")
    fun getCollectionNames(): List<String>

    @Query("SELECT * FROM lib_entry_collection WHERE name = :name")
    fun getCollectionsByName(name: String): List<EntryCollection>

    /**
     * A row matches only when all of its own source bits lie inside the mask. For example, mask 3
     * matches a row with 2 (2 & 3 = 2) but not one with 4 (4 & 3 = 0).
     */
    @Query("SELECT * FROM lib_entry_collection WHERE name = :name AND (sourceType & :sourceType) = sourceType")
    fun getCollectionsByNameAndSource(name: String, sourceType: Int): List<EntryCollection>

    /**
     * Collections fixed to anim or taking either kind (anyAnim, -1).
     */
    @Query("SELECT * FROM lib_entry_collection WHERE anim = :anim OR anim = :anyAnim ORDER BY rowid")
    fun getCollectionsByAnim(anim: Int, anyAnim: Int): List<EntryCollection>

    /**
     * How many collections of that name take a sticker of this anim (their own anim, or -1 for
     * either kind).
     */
    @Query("SELECT COUNT(*) FROM lib_entry_collection WHERE name = :name AND (anim = :anim OR anim = -1)")
    fun countStickerInCollection(name: String, anim: Int): Int

    /**
     * On a constraint conflict the insert fails with an exception instead of replacing the row. On
     * success it returns the new rowid.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insertCollection(collection: EntryCollection): Long

    /**
     * Returns how many rows changed, which is 0 when no collection has that name.
     */
    @Query("UPDATE lib_entry_collection SET updateId = :updateId WHERE name = :name")
    fun setCollectionUpdateId(name: String, updateId: Long): Int

    @Query("DELETE FROM lib_entry_collection WHERE name = :name")
    fun deleteCollectionByName(name: String): Int

    @Query("SELECT * FROM lib_entry_sticker WHERE id IN (:ids)")
    fun getStickersByIds(ids: List<String>): List<EntrySticker>

    @Query("SELECT COUNT(*) FROM lib_entry_sticker WHERE id = :id")
    fun countStickerById(id: String): Int

    /**
     * If the row conflicts, the existing one is kept and -1 is returned.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertSticker(sticker: EntrySticker): Long

    @Query("SELECT * FROM lib_entry_collection_sticker WHERE stickerId = :stickerId ORDER BY rowid")
    fun getCollectionStickers(stickerId: String): List<EntryCollectionSticker>

    @Query("SELECT * FROM lib_entry_collection_sticker WHERE collectionName = :name AND stickerId = :stickerId")
    fun getCollectionStickersFor(name: String, stickerId: String): List<EntryCollectionSticker>

    /**
     * Returns link rows in insertion order, not stickers; the sticker rows come from
     * getStickersByIds.
     */
    @Query("SELECT * FROM lib_entry_collection_sticker WHERE collectionName = :name ORDER BY rowid")
    fun getStickerIdsInCollection(name: String): List<EntryCollectionSticker>

    @Query("SELECT COUNT(*) FROM lib_entry_collection_sticker WHERE collectionName = :name AND stickerId = :stickerId")
    fun countCollectionStickerLink(name: String, stickerId: String): Int

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertCollectionSticker(link: EntryCollectionSticker): Long

    /**
     * Returns how many links were removed. The sticker's own row stays.
     */
    @Query("DELETE FROM lib_entry_collection_sticker WHERE collectionName = :name AND stickerId = :stickerId")
    fun deleteCollectionSticker(name: String, stickerId: String): Int
}
