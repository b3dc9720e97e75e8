/*
 * Exposes the keyboard's sticker data and IME state to other apps through a content provider.
 * onCreate registers the URI patterns in a shared UriMatcher and initialises LatinSettings. query
 * dispatches on the match code, either reading packs from the Room DAO reached through
 * LatinSettings into in-memory MatrixCursors, or reporting whether this IME is enabled and
 * selected. insert and update take a pack from the caller, download its stickers for the calling
 * package, and store it in a keyboard collection or the pack database; they and query rely on
 * onCreate having run first.
 */
package com.android.inputmethod.sticker

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.inputmethod.InputMethodManager
import com.android.inputmethod.latin.settings.LatinSettings
import com.android.inputmethod.latin.utils.InputMethodUtils
import com.bratelio.sticker.pojo.StickerPack
import app.keyboard.sticker.KeyboardCollectionHelper
import logging.Logger
import org.json.JSONObject
import app.sticker2.StickerPackHelper
import app.sticker2.isBoxSeparatePack
import app.sticker2.toStickerPack

class LStickerContentProvider : ContentProvider() {
    companion object {
        /**
         * Held in the companion, so every provider instance shares one matcher; URIs that match
         * nothing give NO_MATCH and end at query's null result.
         */
        private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)

        private const val TAG = "LStickerContentP"
        /**
         * Match codes returned by uriMatcher; query and getType both branch on these five values.
         */
        private const val M_META = 1
        private const val M_PACK = 2
        private const val M_STICKER = 3
        private const val M_COLLECTION = 4
        private const val M_KEYBOARD_STATUS = 5

        /**
         * Column names for the cursors built in query; COLUMN_JSON is instead the ContentValues
         * key that update reads a serialized pack from.
         */
        private const val COLUMN_ID = "id"
        private const val COLUMN_NAME = "name"
        private const val COLUMN_ENABLE = "enable"
        private const val COLUMN_SWITCHER = "switcher"
        private const val COLUMN_JSON = "smart_pack"
    }

    override fun onCreate(): Boolean {
        // The authority is the app's package name plus the class name, so it follows whatever
        // package the app is built under.
        val authority = context!!.packageName + ".LStickerContentProvider"
        // Each path is registered bare and with one trailing segment; both map to the same code,
        // and query never reads that segment, taking its key from selectionArgs instead.
        uriMatcher.apply {
            addURI(authority, "meta", M_META)
            addURI(authority, "meta/*", M_META)
            addURI(authority, "pack", M_PACK)
            addURI(authority, "pack/*", M_PACK)
            addURI(authority, "sticker", M_STICKER)
            addURI(authority, "sticker/*", M_STICKER)

            addURI(authority, "collection", M_COLLECTION)
            addURI(authority, "collection/*", M_COLLECTION)

            addURI(authority, "keyboard_status", M_KEYBOARD_STATUS)
            addURI(authority, "keyboard_status/*", M_KEYBOARD_STATUS)
        }
        // Needed before any query, since the sticker database is reached only through
        // LatinSettings.getInstance().
        LatinSettings.init(context)
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?,
    ): Cursor? {
        val projectionStr = projection.contentToString()
        val selectionArgsStr = selectionArgs.contentToString()
        Log.d(
            TAG, "query. uri=$uri, projection=$projectionStr, selection=$selection," +
                    " selectionArgs=$selectionArgsStr, sortOrder=$sortOrder"
        )
        when (uriMatcher.match(uri)) {
            // Lists every stored pack as one id and name row; any exception yields a null cursor
            // rather than an empty one.
            M_META -> {
                try {
                    val dbHelper = LatinSettings.getInstance().getStickerPackDatabase().stickerPackDao()
                    val packs = dbHelper.getAllPacks()
                    val packProjection = arrayOf(COLUMN_ID, COLUMN_NAME)
                    val cursor = MatrixCursor(packProjection)
                    packs.forEach { pack ->
                        cursor.addRow(
                            packProjection.map {
                                when (it) {
                                    COLUMN_ID -> pack.id
                                    COLUMN_NAME -> pack.name
                                    else -> null
                                }
                            }.toTypedArray()
                        )
                    }
                    return cursor
                } catch (e: Exception) {
                    return null
                }
            }

            M_PACK -> {
                try {
                    // The pack id is the first selection argument; with no arguments the lookup
                    // uses the literal unknown, and an empty array throws, is swallowed below and
                    // ends at the null return.
                    val arg0 = selectionArgs?.get(0) ?: "unknown"
                    val dbHelper = LatinSettings.getInstance().getStickerPackDatabase().stickerPackDao()
                    val pack = dbHelper.getPackById(arg0)
                    // A missing pack skips this block, so the branch falls out of the when and
                    // query returns null.
                    pack?.let {
                        val packProjection = arrayOf(COLUMN_ID, COLUMN_NAME)
                        val cursor = MatrixCursor(packProjection)
                        cursor.addRow(
                            packProjection.map {
                                when (it) {
                                    COLUMN_ID -> pack.id
                                    COLUMN_NAME -> pack.name
                                    else -> null
                                }
                            }.toTypedArray()
                        )
                        return cursor
                    }
                } catch (e: Exception) {
                }
            }

            M_STICKER -> {
                try {
                    val arg0 = selectionArgs?.get(0) ?: "unknown"
                    val dbHelper = LatinSettings.getInstance().getStickerPackDatabase().stickerPackDao()
                    // Keeps each pack holding a sticker whose file name is the argument plus
                    // .webp; an argument of smile matches smile.webp, and a sticker present in two
                    // packs yields two rows.
                    val packs = dbHelper.getAllPacks().filter {
                        it.stickers.any { sticker ->
                            TextUtils.equals(
                                sticker.fileName,
                                "$arg0.webp"
                            )
                        }
                    }
                    // With no matching pack no cursor is built and control falls to the final null
                    // return.
                    packs.takeIf { it.isNotEmpty() }?.let {
                        val packProjection = arrayOf(COLUMN_ID, COLUMN_NAME)
                        val cursor = MatrixCursor(packProjection)
                        packs.forEach { pack ->
                            cursor.addRow(
                                packProjection.map {
                                    when (it) {
                                        COLUMN_ID -> pack.id
                                        COLUMN_NAME -> pack.name
                                        else -> null
                                    }
                                }.toTypedArray()
                            )
                        }
                        return cursor
                    }
                } catch (e: Exception) {
                }
            }

            // Matched and typed by getType, but query returns null for it.
            M_COLLECTION -> {
            }

            // Returns one row whose two columns are 1 or 0, taken from
            // InputMethodUtils.isImeEnabled for enable and isImeSelected for switcher.
            M_KEYBOARD_STATUS -> try {
                val projection = arrayOf(
                    COLUMN_ENABLE, COLUMN_SWITCHER
                )
                val cursor = MatrixCursor(projection)
                // as? leaves manager null instead of throwing when the service is absent or of
                // another type; the null is passed on to InputMethodUtils.
                val manager =
                    context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                cursor.addRow(
                    projection.map {
                        if (it == COLUMN_ENABLE) {
                            if (InputMethodUtils.isImeEnabled(context, manager)) 1 else 0
                        } else {
                            if (InputMethodUtils.isImeSelected(context, manager)) 1 else 0
                        }
                    }.toTypedArray()
                )
                return cursor
            } catch (e: Exception) {
            }
        }
        // Reached by unmatched URIs, the collection code, and any pack, sticker or status branch
        // that found nothing or threw.
        return null
    }

    override fun getType(uri: Uri): String? {
        return when (uriMatcher.match(uri)) {
            M_META -> "vnd.android.cursor.item/meta"
            M_PACK -> "vnd.android.cursor.item/pack"
            M_STICKER -> "vnd.android.cursor.item/sticker"
            M_COLLECTION -> "vnd.android.cursor.item/collection"
            M_KEYBOARD_STATUS -> "vnd.android.cursor.item/keyboard_status"
            else -> null
        }
    }

    /**
     * Looks up the pack named by the id value for the caller's package, or this app's own package
     * when the caller is unknown, downloads its stickers and stores it; the result is always null,
     * and failures, including null values, are logged, not thrown.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        Logger.d(TAG, "insert -> $values")
        try {
            val pack = if (context != null) {
                StickerPackHelper.getStickerPack(
                    context!!,
                    callingPackage ?: context!!.packageName,
                    values!!.getAsString("id")
                )?.also {
                    val srcPackage = callingPackage ?: context?.packageName
                    StickerPackHelper.downloadPackStickers(context!!, it, srcPackage)

                    // Box separate packs go to the keyboard collection; all others go to the pack
                    // database that query reads.
                    if (it.isBoxSeparatePack()) {
                        // 添加到 collection 中
                        KeyboardCollectionHelper.saveSmartPackToCollection(it)
                    } else {
                        StickerPackHelper.insertToDb(context!!, it)
                    }
                }
            } else {
                null
            }
            Logger.d(TAG, "insert: $pack")
        } catch (e: Exception) {
            Log.e(TAG, "insert -> $values", e)
        }
        return null
    }

    /**
     * Deletion is not supported and always reports zero rows.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?,
    ): Int {
        // Null values report zero rows without touching any pack.
        values ?: return 0
        // runCatching is inline, so the return 1 below exits update directly; missing or malformed
        // JSON, or any download failure, lands in onFailure and the method returns 0.
        runCatching {
            val smartPackJson = values.getAsString(COLUMN_JSON)
            Log.d(TAG, "update json = $smartPackJson")
            val jObj = JSONObject(smartPackJson)
            val smartPack = StickerPack.fromJson(jObj)

            val stickerPack = smartPack.toStickerPack()
            // Without a context the download is skipped, but a box separate pack is still saved to
            // the collection.
            context?.also {
                val srcPackage = callingPackage ?: context?.packageName
                StickerPackHelper.downloadPackStickers(it, stickerPack, srcPackage)
            }

            if (stickerPack.isBoxSeparatePack()) {
                // 添加到 collection 中
                KeyboardCollectionHelper.saveSmartPackToCollection(stickerPack)
            }

            return 1
        }.onFailure {
            Log.e(TAG, "err ", it)
        }

        return 0
    }

}
