/*
 * Exports a sticker pack's cached images into a per-pack folder under the public Pictures
 * directory. loadFiles first checks that every sticker's image is in app-private file storage,
 * then hands off to saveFiles, which runs on the IO dispatcher, picks a target folder through
 * getUniqueDir, optionally watermarks each image and copies it with StickerFiles.saveToGallery.
 * The listener is called once: with true and the saved files if at least one copy succeeded,
 * otherwise with false and an empty list; on the saving path this happens from the background
 * coroutine.
 */
package saver

import android.os.Environment
import android.text.TextUtils
import app.sticker.item.StickerWrapper
import com.wastickerkit.keyboard.R
import com.bratelio.sticker.pojo.Sticker
import com.bratelio.sticker.pojo.StickerPack
import db.AppContext
import app.sticker3.StickerFiles
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.Logger

class StickerPackSaver(item: StickerPack) : StickerWrapper<StickerPack>(item) {

    override fun getItemId(): String =
        item.identifier

    override fun loadFiles(listener: ((Boolean, List<File>) -> Unit)?) {
        // Only save when every sticker image is already cached
        val hasCache = item.stickers.all {
            val filePath = AppContext.getContext().getFileStreamPath(it.imageFileName)
            filePath.exists()
        }
        if (!hasCache) {
            listener?.invoke(false, emptyList())
            return
        }

        // Watermarking is requested whenever the wrapper is not unlocked; saveFiles also adds it
        // when watermark is true.
        saveFiles(!unlocked, listener)
    }

    /**
     * Removes every ".webp" occurrence, e.g. "cat.webp" becomes "cat"; the result names both the
     * cache lookup and the gallery file.
     */
    private fun getStickerBaseName(sticker: Sticker): String =
        sticker.imageFileName.replace(".webp", "")


    private fun saveFiles(
        addWatermark: Boolean,
        listener: ((Boolean, List<File>) -> Unit)?
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            val files = arrayListOf<File>()
            // Create directory
            val appName = AppContext.getContext().getString(R.string.app_name).replace("\\s".toRegex(), "")
            val basePath =
                File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appName)
            try {
                if (!basePath.exists()) {
                    basePath.mkdirs()
                }
            } catch (ex: Exception) {
            }
            // The folder is named after the pack and tagged with a hidden folder named after the
            // pack identifier, so saving the same pack again reuses it while another pack with the
            // same name gets an indexed folder; dirPic is null when getUniqueDir fails.
            val dirPic = getUniqueDir(basePath, item.name, item.identifier, true)

            // Save stickers to the directory
            for (sticker in item.stickers) {
                val stickerName = getStickerBaseName(sticker)
                val fileName = "$stickerName.webp"
                var cacheFile: File? = AppContext.getContext().getFileStreamPath(fileName)
                // Add water mark
                Logger.d("ONLINE_PACK_SAVE", "cacheFile : ${cacheFile?.path}")
                if (addWatermark || watermark == true) {
                    // Only an existing cache file is watermarked; a missing one passes through
                    // unchanged and still reaches saveToGallery below.
                    val waterMarkFile = if (cacheFile?.exists() == true) {
                        StickerFiles.addWatermark(cacheFile, stickerName)
                    } else {
                        cacheFile
                    }
                    Logger.d("ONLINE_PACK_SAVE", "waterMarkFile1 : ${waterMarkFile?.path}")
                    // Falls back to the unmarked image when addWatermark returns null.
                    cacheFile = waterMarkFile ?: cacheFile
                    Logger.d("ONLINE_PACK_SAVE", "waterMarkFile2 : ${cacheFile?.path}")
                }
                // Save
                val file = cacheFile?.let { StickerFiles.saveToGallery(it, stickerName, dirPic) }
                Logger.d("ONLINE_PACK_SAVE", "saveFile : ${file?.path}")
                // Stickers whose copy fails are skipped, so the result can hold fewer files than
                // the pack has stickers.
                if (file != null) {
                    files.add(file)
                }
            }

            if (files.isNotEmpty()) {
                listener?.invoke(true, files)
            } else {
                listener?.invoke(false, emptyList())
            }
        }
    }


    companion object {

        /**
         * Creates unique folder with given base name
         * @param rootDir base directory for search
         * @param baseName base name of new directory
         * @param childIdName identifier of the hidden marker folder kept inside the directory
         * @param firstTry whether " (1)" is appended directly instead of incrementing an existing index
         * @return base name directory if it does not exist or holds no other hidden marker folder,
         * otherwise a directory with an index number appended,
         * null in case of error
         */
        private fun getUniqueDir(rootDir: File, baseName: String, childIdName: String, firstTry: Boolean): File? {
            try {
                val dir = File(rootDir, baseName)
                val markerDir = File(dir, ".$childIdName")
                if (dir.exists()) {
                    // Hidden entries other than this pack's marker folder
                    val children = dir.list { root, name ->
                        root.isDirectory && name.startsWith(".") && !TextUtils.equals(name, ".$childIdName")
                    }
                    if (children.isNotEmpty()) {
                        val blankIndex = " (1)"
                        // Example: "Cats" already holds another pack's marker, so the first retry
                        // tries "Cats (1)".
                        if (firstTry) {
                            return getUniqueDir(rootDir, baseName + blankIndex, childIdName, false)
                        }
                        // On later tries the trailing number is raised, e.g. "Cats (1)" becomes
                        // "Cats (2)", and the search recurses until a free folder or one marked
                        // for this pack is found.
                        val p = Regex("\\(([0-9]+)\\)$")
                        val m = p.find(baseName)
                        if (m != null) {
                            val s = p.replace(baseName, "(" + (m.groupValues[1].toInt() + 1) + ")")
                            val indexedDir = getUniqueDir(rootDir, s, childIdName, false)
                            if (indexedDir != null) {
                                return indexedDir
                            }
                        }
                        // Reached when the name has no trailing "(n)" or the indexed search
                        // returned null; " (1)" is appended to the current name.
                        return getUniqueDir(rootDir, baseName + blankIndex, childIdName, false)
                    }
                    try {
                        // No other pack's marker is present, so this pack's marker is created if
                        // missing and the folder is reused.
                        markerDir.mkdirs()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                } else {
                    // A new folder is created together with its marker so later saves can
                    // recognise it.
                    dir.mkdirs()
                    markerDir.mkdirs()
                }
                return dir
            } catch (e: Throwable) {
                Logger.d("ONLINE_PACK_SAVE", e.message)
            }
            // null is returned only after a Throwable was caught and logged.
            return null
        }

    }
}
