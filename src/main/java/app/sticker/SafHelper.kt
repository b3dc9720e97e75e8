/*
 * Manages Storage Access Framework access to a sticker folder. requestTreeAccess opens the system
 * folder picker, onActivityResult persists the chosen tree, and later calls look for the "WhatsApp
 * Stickers" directory under the first persisted read-write grant whose URI text matches.
 * getWaStickerUris lists the matching child documents into an in-memory list and stores their name
 * suffixes in KeyValueStore, so loadCachedUris can rebuild that list without a query. copyToCache
 * copies one document into a file in the app cache named from its content hash. With no persisted
 * grant, the directory lookups return null and a forced listing returns an empty list.
 */
package app.sticker

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import androidx.documentfile.provider.DocumentFile
import db.AppContext
import app.config2.StickerConfig
import app.service.ServiceLocator
import events.EventBus
import events.EventMessage
import logging.Logger
import storage.KeyValueStore
import com.calrolin.common.utils.DpUtils
import com.bratelio.sticker.utils.extensions.putList
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest
import kotlin.math.min

object SafHelper {
    /**
     * Shared by loadCachedUris and getWaStickerUris. Callers get this same mutable list back, so a
     * later refresh changes what they already hold.
     */
    private val cachedWaUris = ArrayList<Uri>()

    @JvmStatic
    fun onActivityResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            val uri = data?.data ?: return
            persistUriPermission(uri)
        }
    }

    @JvmStatic
    fun copyToCache(uri: Uri): File? {
        // The whole document is read into memory, and the file name is its MD5 as 32 hex digits.
        // An existing file of the same length is reused, and one of a different length is
        // rewritten. The early null return leaves the function directly, and any exception also
        // yields null.
        return runCatching {
            val cacheDir = getStickerCacheDir()
            if (!cacheDir.exists()) {
                cacheDir.mkdirs()
            }
            val inputStream = AppContext.get().contentResolver.openInputStream(uri) ?: return null
            val bytes = inputStream.use { it.readBytes() }
            val md5 = MessageDigest.getInstance("MD5").digest(bytes)
            val cacheName =
                "sticker_wa_" + BigInteger(1, md5).toString(16).padStart(32, '0') + ".webp"
            val cacheFile = File(cacheDir, cacheName)
            if (!cacheFile.exists()) {
                cacheFile.writeBytes(bytes)
            } else if (cacheFile.length() != bytes.size.toLong()) {
                cacheFile.delete()
                cacheFile.writeBytes(bytes)
            }
            return cacheFile
        }.getOrNull()
    }

    @JvmStatic
    fun findWaStickerDir(): DocumentFile? {
        val start = getSafRootFile() ?: return null
        return start.findChildByName("WhatsApp Stickers")
    }

    /**
     * Searches depth first, checking itself, then each child's name, then that child's subtree. It
     * returns the first match in listFiles order and walks the whole tree when nothing matches.
     */
    fun DocumentFile.findChildByName(target: String): DocumentFile? {
        if (this.name == target) {
            return this
        }

        val children = this.listFiles()
        for (childDir in children) {
            if (childDir.name == target) {
                return childDir
            }

            val subFile = childDir.findChildByName(target)
            if (subFile != null) {
                return subFile
            }
        }
        return null
    }


    @JvmStatic
    fun filterWaUris(): List<Uri>? {
        val allUris = getPersistedWaUris()
        return allUris?.filter {
            // This is a plain substring test on the URI text, so any grant whose URI contains
            // "WhatsApp" or "Android" passes.
            it.toString().run { contains("WhatsApp") || contains("Android") }
        }
    }

    @JvmStatic
    fun getSafRootFile(): DocumentFile? {
        val uris = filterWaUris()
        if (uris.isNullOrEmpty()) return null

        // Only the first matching grant is used as the root.
        return DocumentFile.fromTreeUri(AppContext.get(), uris[0])
    }

    @JvmStatic
    fun loadCachedUris() {
        val uriNames =
            KeyValueStore.getInstance().getStringArray("wasticker_doc_cache_names")
        val cachedUris2 = uriNames.mapNotNull {
            runCatching {
                // Rebuilds each URI by appending a stored name to the same fixed prefix that
                // getWaStickerUris removes before saving.
                Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fmedia/document/primary%3AAndroid%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia%2FWhatsApp%20Stickers%2F$it")
            }.getOrNull()
        }
        cachedWaUris.clear()
        cachedWaUris.addAll(cachedUris2)
    }

    @JvmStatic
    fun getStickerCacheDir(): File {
        val cacheDir = AppContext.get().externalCacheDir ?: AppContext.get().cacheDir
        return File(cacheDir.toString() + "/wa_stickers/")
    }

    @JvmStatic
    fun isScopedStorage() = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q

    @JvmStatic
    fun getWaStickerUris(force: Boolean): List<Uri> {
        // Without force, a non-empty cache is returned with no SAF query.
        if (!force && cachedWaUris.isNotEmpty()) {
            Logger.i("SAFHelper", "SAF !force cachedWAUris size = ${cachedWaUris.size}")
            return cachedWaUris
        }
        runCatching {
            // If the directory is missing, the non-null assertion throws, and onFailure then
            // returns a new empty list without touching the cache.
            val waStickerDir = findWaStickerDir()!!.uri
            val uris = waStickerDir.listChildDocUris(StickerFileFilter).toList()
            val cacheNames = uris.map {
                it.toString().replace(
                    "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fmedia/document/primary%3AAndroid%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia%2FWhatsApp%20Stickers%2F",
                    ""
                )
            }
                .run { subList(0, min(900, uris.size)) }
            KeyValueStore.getInstance().putList("wasticker_doc_cache_names", cacheNames)
            cachedWaUris.clear()
            cachedWaUris.addAll(uris)
        }.onFailure {
            Logger.i("SAFHelper", "SAF error")
            return ArrayList()
        }
        Logger.i("SAFHelper", "SAF cachedWAUris size = ${cachedWaUris.size}")
        return cachedWaUris
    }

    @JvmStatic
    fun requestTreeAccess(activity: Activity) {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        // Assigning flags replaces any flags set earlier on the intent.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        // EXTRA_INITIAL_URI is supported from API 26, so older versions open the picker at its
        // default location.
        if (Build.VERSION.SDK_INT >= 26) {
            runCatching {
                val waMediaUri =
                    Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fmedia")
                val initialUri = DocumentFile.fromTreeUri(AppContext.get(), waMediaUri)?.uri
                if (initialUri != null) {
                    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri)
                }
            }
        }
        // The result comes back to the activity under request code 2333, which must route it to
        // onActivityResult.
        activity.startActivityForResult(intent, 2333)
        EventBus.getDefault().post(
            EventMessage(
                ServiceLocator.get(StickerConfig::class.java).position,
                "media_permission"
            )
        )
    }

    @JvmStatic
    fun getPersistedWaUris(): List<Uri>? {
        Logger.i(
            "SAFHelper",
            "permissionUri: " + AppContext.get().contentResolver.persistedUriPermissions
        )
        val result = AppContext.get().contentResolver.persistedUriPermissions
        // Only grants that hold both read and write are kept, wherever they appear in the list.
        // The method returns null, not an empty list, when none qualify.
        val taken = result.filter {
            it.isReadPermission && it.isWritePermission
        }
        if (taken.isNotEmpty()) {
            val uris = taken.map { it.uri }
            return uris
        }
        return null
    }

    /**
     * After taking read and write on the new tree, it releases every other read-write grant. This
     * leaves the chosen tree as the only one filterWaUris can pick.
     */
    private fun persistUriPermission(uri: Uri) {
        val contentResolver = AppContext.get().contentResolver
        contentResolver.takePersistableUriPermission(
            uri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        )

        val result = contentResolver.persistedUriPermissions

        for (p in result) {
            if (p.isReadPermission && p.isWritePermission && p.uri != uri) {
                contentResolver.releasePersistableUriPermission(
                    p.uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
            }
        }
    }

    /**
     * Lists only direct children of this tree URI. Columns are read by position: 0 is the ID, 1
     * the display name and 2 the flags. Any exception stops the listing quietly and returns the
     * URIs gathered so far.
     */
    fun Uri.listChildDocUris(condition: (String) -> Boolean): List<Uri> {
        val childDocUris = mutableListOf<Uri>()

        var cursor: Cursor? = null
        try {
            cursor = AppContext.get().contentResolver.query(
                DocumentsContract.buildChildDocumentsUriUsingTree(
                    this,
                    DocumentsContract.getDocumentId(this)
                ),
                arrayOf(
                    DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                    DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                    DocumentsContract.Document.COLUMN_FLAGS
                ),
                null,
                null,
                null,
            )
            while (cursor!!.moveToNext()) {
                val fileName = cursor.getString(1)
                if (condition(fileName!!) && hasReadWriteFlags(cursor.getLong(2))) {
                    childDocUris.add(
                        DocumentsContract.buildDocumentUriUsingTree(
                            this,
                            cursor.getString(0)
                        )
                    )
                }
            }
        } catch (_: Throwable) {
        }
        DpUtils.closeQuietly(cursor)
        Logger.i("SAFHelper", "listChildDocUris: $childDocUris")
        return childDocUris
    }


    /**
     * Despite the name, this returns true when either the write flag or the delete flag is set,
     * and read support is not checked.
     */
    private fun hasReadWriteFlags(flags: Long): Boolean {
        val intFlags = flags.toInt()
        return (intFlags and DocumentsContract.Document.FLAG_SUPPORTS_WRITE) != 0
                || (intFlags and DocumentsContract.Document.FLAG_SUPPORTS_DELETE) != 0
    }
}
