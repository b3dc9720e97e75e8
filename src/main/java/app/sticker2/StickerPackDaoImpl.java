/*
 * Reads and writes StickerPack2 rows of the sticker_packs table through Room's statement helpers.
 * Each write method runs its adapter or shared statement inside its own transaction, which commits
 * only when the statement returns without an exception. The two reads build packs from a cursor
 * column by column. Writes and reads must agree on the column set: the adapters bind twelve values
 * in the column order of their SQL, and the reads look up the same twelve columns by name.
 */
package app.sticker2;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room database layer for local sticker packs.
 *
 * Each StickerPack is stored as a single row. The nested list of Sticker objects
 * is stored as one string using StickerConverters.
 * Entity fields:
 *   id, name, icon, version, animated (bool), sourceAppName, sourceAppId, sourceAppVersion,
 *   stickers, createTime, viewTime, updateTime
 */
public final class StickerPackDaoImpl implements StickerPackDao {
    /**
     * Turns the sticker list into the single string stored in the stickers column and back again;
     * one instance serves every bind and every read.
     */
    private final StickerConverters converters = new StickerConverters();
    private final RoomDatabase database;
    /**
     * Built once in the constructor; each adapter holds a prepared statement that Room reuses
     * across calls.
     */
    private final EntityInsertionAdapter<StickerPack2> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<StickerPack2> deletionAdapter;
    private final EntityDeletionOrUpdateAdapter<StickerPack2> updateAdapter;
    /**
     * A narrow statement that touches only viewTime, so recording a view does not rewrite the
     * serialized sticker list.
     */
    private final SharedSQLiteStatement updateViewTimeStatement;

    public StickerPackDaoImpl(@NonNull RoomDatabase database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter<StickerPack2>(database) {
            @Override
            protected void bind(@NonNull SupportSQLiteStatement statement, @NonNull StickerPack2 pack) {
                // Indexes 1 to 12 follow the column list in createQuery; changing one without the
                // other stores values under the wrong columns.
                statement.bindString(1, pack.getId());
                statement.bindString(2, pack.getName());
                statement.bindString(3, pack.getIcon());
                statement.bindString(4, pack.getVersion());
                // SQLite has no boolean type, so animated is stored as 1 or 0, and on reading any
                // non-zero value counts as true.
                statement.bindLong(5, (long) (pack.getAnimated() ? 1 : 0));
                statement.bindString(6, pack.getSourceAppName());
                statement.bindString(7, pack.getSourceAppId());
                statement.bindString(8, pack.getSourceAppVersion());
                statement.bindString(9, StickerPackDaoImpl.this.converters.fromStickerList(pack.getStickers()));
                statement.bindLong(10, pack.getCreateTime());
                statement.bindLong(11, pack.getViewTime());
                statement.bindLong(12, pack.getUpdateTime());
            }

            @Override
            @NonNull
            protected String createQuery() {
                // OR REPLACE means that inserting a pack whose id already has a row replaces that
                // row instead of failing.
                return "INSERT OR REPLACE INTO `sticker_packs` (`id`,`name`,`icon`,`version`,`animated`,`sourceAppName`,`sourceAppId`,`sourceAppVersion`,`stickers`,`createTime`,`viewTime`,`updateTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        deletionAdapter = new EntityDeletionOrUpdateAdapter<StickerPack2>(database) {
            @Override
            protected void bind(@NonNull SupportSQLiteStatement statement, @NonNull StickerPack2 pack) {
                // Only the id is bound because the delete matches rows by id alone; the other
                // fields of the passed pack play no part.
                statement.bindString(1, pack.getId());
            }

            @Override
            @NonNull
            protected String createQuery() {
                return "DELETE FROM `sticker_packs` WHERE `id` = ?";
            }
        };
        updateAdapter = new EntityDeletionOrUpdateAdapter<StickerPack2>(database) {
            @Override
            protected void bind(@NonNull SupportSQLiteStatement statement, @NonNull StickerPack2 pack) {
                statement.bindString(1, pack.getId());
                statement.bindString(2, pack.getName());
                statement.bindString(3, pack.getIcon());
                statement.bindString(4, pack.getVersion());
                statement.bindLong(5, (long) (pack.getAnimated() ? 1 : 0));
                statement.bindString(6, pack.getSourceAppName());
                statement.bindString(7, pack.getSourceAppId());
                statement.bindString(8, pack.getSourceAppVersion());
                statement.bindString(9, StickerPackDaoImpl.this.converters.fromStickerList(pack.getStickers()));
                statement.bindLong(10, pack.getCreateTime());
                statement.bindLong(11, pack.getViewTime());
                statement.bindLong(12, pack.getUpdateTime());
                // The 13th value fills the WHERE id. Index 1 sets id from the same pack, so an
                // update never changes a pack's id, and a pack whose id has no row updates
                // nothing.
                statement.bindString(13, pack.getId());
            }

            @Override
            @NonNull
            protected String createQuery() {
                // OR ABORT makes a constraint violation fail the statement and back out its
                // changes; the exception then skips setTransactionSuccessful, so endTransaction
                // rolls the transaction back.
                return "UPDATE OR ABORT `sticker_packs` SET `id` = ?,`name` = ?,`icon` = ?,`version` = ?,`animated` = ?,`sourceAppName` = ?,`sourceAppId` = ?,`sourceAppVersion` = ?,`stickers` = ?,`createTime` = ?,`viewTime` = ?,`updateTime` = ? WHERE `id` = ?";
            }
        };
        updateViewTimeStatement = new SharedSQLiteStatement(database) {
            @Override
            @NonNull
            public String createQuery() {
                return "UPDATE sticker_packs SET viewTime = ? WHERE id = ?";
            }
        };
    }

    @Override
    public void updateViewTime(String id, long viewTime) {
        // Room's check that this blocking call is not made from inside a suspending transaction.
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = updateViewTimeStatement.acquire();
        // viewTime fills the SET placeholder and id fills the WHERE placeholder, matching their
        // order in the query.
        statement.bindLong(1, viewTime);
        statement.bindString(2, id);
        try {
            database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            // The release sits in the outer finally so the shared statement is returned even when
            // the update or the transaction throws.
            updateViewTimeStatement.release(statement);
        }
    }

    @Override
    public void updatePack(StickerPack2 pack) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Binds and executes the update SQL for this one pack.
            updateAdapter.handle(pack);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertPack(StickerPack2 pack) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(pack);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public StickerPack2 getPackById(String id) {
        // The 1 is the number of bind arguments; the pooled query is returned by release in the
        // finally block.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM sticker_packs WHERE id = ?", 1);
        query.bindString(1, id);
        database.assertNotSuspendingTransaction();
        StickerPack2 pack = null;
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // Column positions are looked up by name once, before any row is read, and a missing
            // column throws instead of reading the wrong field.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int iconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
            int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
            int animatedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "animated");
            int sourceAppNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sourceAppName");
            int sourceAppIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sourceAppId");
            int sourceAppVersionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sourceAppVersion");
            int stickersIndex = CursorUtil.getColumnIndexOrThrow(cursor, "stickers");
            int createTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "createTime");
            int viewTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "viewTime");
            int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "updateTime");
            // Only the first row is read; with no matching row the method returns null.
            if (cursor.moveToFirst()) {
                String packId = cursor.getString(idIndex);
                String name = cursor.getString(nameIndex);
                String icon = cursor.getString(iconIndex);
                String version = cursor.getString(versionIndex);
                boolean animated = cursor.getInt(animatedIndex) != 0;
                String sourceAppName = cursor.getString(sourceAppNameIndex);
                String sourceAppId = cursor.getString(sourceAppIdIndex);
                String sourceAppVersion = cursor.getString(sourceAppVersionIndex);
                String stickersValue = cursor.getString(stickersIndex);
                // Rebuilds the sticker list from the string that fromStickerList wrote on insert
                // or update.
                List<Sticker2> stickers = converters.toStickerList(stickersValue);
                long createTime = cursor.getLong(createTimeIndex);
                long viewTime = cursor.getLong(viewTimeIndex);
                long updateTime = cursor.getLong(updateTimeIndex);
                pack = new StickerPack2(packId, name, icon, version, animated, sourceAppName, sourceAppId,
                        sourceAppVersion, stickers, createTime, viewTime, updateTime);
            }
        } finally {
            // Runs even when a column lookup or conversion throws, so the cursor is closed and the
            // pooled query is returned on every path.
            cursor.close();
            query.release();
        }
        return pack;
    }

    @Override
    public List<StickerPack2> getAllPacks() {
        // Lists the newest packs first; there are no bind arguments, hence the 0.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM sticker_packs ORDER BY createTime DESC", 0);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        List<StickerPack2> packs;
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int iconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
            int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
            int animatedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "animated");
            int sourceAppNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sourceAppName");
            int sourceAppIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sourceAppId");
            int sourceAppVersionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sourceAppVersion");
            int stickersIndex = CursorUtil.getColumnIndexOrThrow(cursor, "stickers");
            int createTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "createTime");
            int viewTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "viewTime");
            int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "updateTime");
            // Sized to the row count; an empty table yields an empty list, never null.
            packs = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String packId = cursor.getString(idIndex);
                String name = cursor.getString(nameIndex);
                String icon = cursor.getString(iconIndex);
                String version = cursor.getString(versionIndex);
                boolean animated = cursor.getInt(animatedIndex) != 0;
                String sourceAppName = cursor.getString(sourceAppNameIndex);
                String sourceAppId = cursor.getString(sourceAppIdIndex);
                String sourceAppVersion = cursor.getString(sourceAppVersionIndex);
                String stickersValue = cursor.getString(stickersIndex);
                List<Sticker2> stickers = converters.toStickerList(stickersValue);
                long createTime = cursor.getLong(createTimeIndex);
                long viewTime = cursor.getLong(viewTimeIndex);
                long updateTime = cursor.getLong(updateTimeIndex);
                packs.add(new StickerPack2(packId, name, icon, version, animated, sourceAppName, sourceAppId,
                        sourceAppVersion, stickers, createTime, viewTime, updateTime));
            }
        } finally {
            cursor.close();
            query.release();
        }
        return packs;
    }

    @Override
    public void deletePack(StickerPack2 pack) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            deletionAdapter.handle(pack);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        // This DAO takes no type converters from outside because it creates StickerConverters
        // directly.
        return Collections.emptyList();
    }
}
