/*
 * Imports sticker packs from another app's content provider, found at the authority
 * "<package>.stickercontentprovider". getStickerPack reads one metadata row and calls
 * getStickersForPack to fill in sticker file names; downloadPackStickers then uses that pack's
 * icon and sticker names to copy each file through PackFileCopier; insertToDb saves the pack to
 * the Room database. Download needs a pack built first, since it takes its file list from the pack
 * object. Failures are logged and yield null, an empty list, or a skipped file rather than an
 * exception.
 */
package app.sticker2

import android.content.ContentResolver
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import com.android.inputmethod.latin.settings.LatinSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

object StickerPackHelper {

    /**
     * Returns the installed app's display label, or null when the package is not found.
     */
    private fun getApplicationName(context: Context, packageName: String): String? {
        return try {
            val pm = context.packageManager
            val ai: ApplicationInfo = pm.getApplicationInfo(packageName, 0)
            pm.getApplicationLabel(ai).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * True only for a non-empty name that is not "." or ".." and has no directory part: "a.webp"
     * passes, while "x/a.webp" fails because File("x/a.webp").name is "a.webp".
     */
    private fun isSinglePathSegment(name: String?): Boolean {
        return !name.isNullOrEmpty() && name != "." && name != ".." && File(name).name == name
    }

    /**
     * Copies the pack icon and every sticker file from the source provider, one file at a time.
     */
    fun downloadPackStickers(context: Context, pack: StickerPack2?, callPackageName: String?) {
        try {
            // The id is both a URI path segment and the copy target's pack key, so a bad id aborts
            // the whole download.
            if (!isSinglePathSegment(pack!!.id)) {
                Log.e("StickerPackHelper", "downloadPackStickers: invalid pack id ${pack.id}")
                return
            }
            val fileList = mutableListOf<String>()
            // The icon goes first, so it is copied even when the sticker list is empty.
            fileList.add(pack.icon)
            pack.stickers.forEach { sticker ->
                fileList.add(sticker.fileName)
            }
            fileList.forEach { fileName ->
                if (!isSinglePathSegment(fileName)) {
                    Log.e("StickerPackHelper", "downloadPackStickers: invalid file name $fileName")
                    // Skips only this file; the remaining names are still processed.
                    return@forEach
                }
                val uri = Uri.Builder().apply {
                    scheme(ContentResolver.SCHEME_CONTENT)
                    authority("$callPackageName.stickercontentprovider")
                    appendPath("stickers_asset")
                    appendPath(pack.id)
                    appendPath(fileName)
                }.build()
                try {
                    // A null descriptor throws here and lands in the inner catch, so one missing
                    // file does not stop the others.
                    val fd = context.contentResolver.openAssetFileDescriptor(uri, "r")!!
                    val success = PackFileCopier.copy(context, pack.id, fileName, fd.parcelFileDescriptor)
                    fd.close()
                    Log.e("StickerPackHelper", "save packs/${pack.id}/$fileName   -> $success")
                } catch (e: Throwable) {
                    Log.e("StickerPackHelper", "downloadPackStickers", e)
                }
            }
        } catch (e: Exception) {
            Log.e("StickerPackHelper", "downloadPackStickers", e)
        }
    }

    /**
     * Builds a StickerPack2 from the provider's metadata row for packId, or null when the query
     * returns no cursor or reading it fails.
     */
    fun getStickerPack(context: Context, callPackageName: String, packId: String): StickerPack2? {
        val uri = Uri.Builder().apply {
            scheme(ContentResolver.SCHEME_CONTENT)
            authority("$callPackageName.stickercontentprovider")
            appendPath("metadata")
            appendPath(packId)
        }.build()

        val cursor = context.contentResolver.query(uri, arrayOf(
            "sticker_pack_identifier",
            "sticker_pack_name",
            "sticker_pack_publisher",
            "sticker_pack_icon",
            "android_play_store_link",
            "ios_app_download_link",
            "image_data_version",
            "whatsapp_will_not_cache_stickers",
            "animated_sticker_pack",
        ), null, null, null) ?: return null

        return try {
            // Only the first row is read; one pack id is expected to give one metadata row.
            cursor.moveToFirst()
            val identifier = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_identifier"))
            val name = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_name"))
            val publisher = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_publisher"))
            val icon = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_icon"))
            val email = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_publisher_email"))
            val website = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_publisher_website"))
            val privacy = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_privacy_policy_website"))
            val licenseAgreement = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_license_agreement_website"))
            val pkgName = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_pkg_name"))
            val version = cursor.getString(cursor.getColumnIndexOrThrow("image_data_version"))
            // The provider stores flags as numbers; any positive value counts as true.
            val stickersInCache = cursor.getShort(cursor.getColumnIndexOrThrow("whatsapp_will_not_cache_stickers")) > 0
            val isAnimated = cursor.getShort(cursor.getColumnIndexOrThrow("animated_sticker_pack")) > 0
            // Falls back to a fixed name when the calling app's label can't be looked up.
            val sourceAppName = getApplicationName(context, callPackageName) ?: "SticKeyboard" // 替换为自己

            val stickerPack = StickerPack2(
                id = identifier,
                name = name,
                icon = icon,
                version = version,
                animated = isAnimated,
                sourceAppName = sourceAppName,
                sourceAppId = pkgName,
                sourceAppVersion = "00"
            )
            // Stickers are fetched with the requested packId; a null cursor leaves the pack with
            // no stickers.
            val stickerList = getStickersForPack(context, packId, callPackageName)
            if (stickerList != null) {
                stickerPack.stickers.addAll(stickerList)
            }
            stickerPack
        } catch (e: Exception) {
            Log.e("StickerPackHelper", "insert", e)
            null
        }
    }

    /**
     * Lists the pack's stickers from the provider's stickers/<packId> path; null only when the
     * query gives no cursor.
     */
    fun getStickersForPack(context: Context, packId: String, callPackageName: String): MutableList<Sticker2>? {
        val uri = Uri.Builder().apply {
            scheme(ContentResolver.SCHEME_CONTENT)
            authority("$callPackageName.stickercontentprovider")
            appendPath("stickers")
            appendPath(packId)
        }.build()

        val cursor = context.contentResolver.query(
            uri, arrayOf(
                "sticker_file_name",
                "sticker_emoji",
                "is_animated_sticker",
            ), null, null, null
        ) ?: return null

        val stickers = mutableListOf<Sticker2>()

        try {
            cursor.moveToFirst()
            // The do-while reads the current row before advancing, so the first row is handled
            // once moveToFirst succeeds.
            do {
                val imageName = cursor.getString(cursor.getColumnIndexOrThrow("sticker_file_name"))
                val sticker = cursor.getString(cursor.getColumnIndexOrThrow("sticker_emoji"))
                val isAnimated = cursor.getInt(cursor.getColumnIndexOrThrow("is_animated_sticker"))
                val stickerInfo = Sticker2(fileName = imageName,)
                stickers.add(stickerInfo)
            } while (cursor.moveToNext())
        } catch (e:Exception) {
            Log.e("StickerPackHelper", "insert", e)
        }
        return stickers
    }

    /**
     * Returns at once; the write runs later on a Default-dispatcher coroutine.
     */
    fun insertToDb(context: Context, stickerPack: StickerPack2) {
        CoroutineScope(Dispatchers.Default).launch {
            val db = LatinSettings.getInstance().getStickerPackDatabase(context)
            // Resets createTime to now so a re-imported pack sorts first in getAllPacks, and
            // REPLACE overwrites the earlier row.
            stickerPack.createTime = System.currentTimeMillis()
            db.stickerPackDao().insertPack(stickerPack)
        }
    }
}
