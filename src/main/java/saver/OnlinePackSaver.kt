/*
 * Saves every sticker of an online pack into a per-pack folder under the public Pictures
 * directory, watermarking each one unless the pack is unlocked. save checks that all cached webp
 * files exist, then saveFiles copies them on an IO coroutine into the folder chosen by the shared
 * PathHelper. A folder belongs to a pack through a hidden child named after its identifier, so
 * another pack with the same name gets a numbered folder.
 */
package saver

import android.os.Environment
import android.text.TextUtils
import app.sticker.item.StickerWrapper
import app.sticker3.StickerFiles
import com.wastickerkit.keyboard.R
import com.bratelio.sticker.pojo.OnlineStickerPack
import db.AppContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import logging.Logger

class OnlinePackSaver(onlineStickerPack: OnlineStickerPack) : StickerWrapper<OnlineStickerPack>(onlineStickerPack) {
    private val tag = "Saver.OnlineSticker"

    override fun getItemId(): String {
        return getSticker().identifier
    }

    override fun save(callback: ((success: Boolean, List<File>) -> Unit)?) {
        // Nothing is saved unless every cached file exists; an empty sticker list passes this
        // check.
        if (getSticker().stickers.all { AppContext.get().getFileStreamPath("${it.id}.webp").exists() }) {
            saveFiles(!isUnlocked(), callback)
        } else {
            callback?.invoke(false, emptyList())
        }
    }

    private fun saveFiles(addWaterMark : Boolean, callback: ((success: Boolean, List<File>) -> Unit)?) {
        GlobalScope.launch(Dispatchers.IO) {
            val result = mutableListOf<File>()

            // 保存到公共图片目录（/Pictures）下以应用名命名的子目录
            val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            val homeDir = pictures
            // Whitespace is stripped from the app name, so "My App" gives the folder "MyApp".
            val appName = AppContext.get().getString(R.string.app_name).replace("\\s".toRegex(),"")
            val dir = File(homeDir, appName)
            try
            {
                if(!dir.exists())
                    dir.mkdirs()

            } catch (e: Exception)
            {

            }
            // packDir is null when the name resolves outside dir or resolution throws, and it is
            // passed on as is.
            val packDir = helper.resolveUniqueDir(dir, getSticker().name, getSticker().identifier, true)

            getSticker().stickers.forEach {
                val id = it.id
                var cacheFile: File? = AppContext.get().getFileStreamPath("$id.webp")
                Logger.d(tag, "cacheFile : ${cacheFile?.path}")
                // Watermarking runs when the pack is locked or the unlock override is true; a
                // missing cache file or a null watermark result leaves cacheFile unchanged.
                if (addWaterMark || getUnlockOverride() == true) {
                    cacheFile = (if (cacheFile != null && cacheFile.exists()) {
                        StickerFiles.addWatermark(cacheFile, id)
                    } else cacheFile).also { watermarkFile1 ->
                        Logger.d(tag, "waterMarkFile1 : ${watermarkFile1?.path}")
                    } ?: cacheFile
                    Logger.d(tag, "waterMarkFile2 : ${cacheFile?.path}")
                }
                val file = if (cacheFile != null) StickerFiles.saveToGallery(cacheFile, id, packDir) else null
                Logger.d(tag, "saveFile : ${file?.path}")
                file?.let { result.add(it) }
            }
            if (result.isNotEmpty()) {
                callback?.invoke(true, result)
            } else {
                callback?.invoke(false, emptyList())
            }
        }
    }

    private class PathHelper{
        fun  resolveUniqueDir(dir: File, pkgName: String, childIdName: String, notify: Boolean): File? {
            return uniqueDir(dir, pkgName, childIdName,notify)
        }
        // 目录已被其他贴纸包占用时，改用带序号的目录名
        private fun uniqueDir(dir: File, pkgName: String, childIdName: String, notify: Boolean): File? {
            try
            {
                var packDir = File(dir, pkgName)
                val author = File(packDir,".$childIdName")
                // Both the pack folder and its hidden marker must resolve inside their parent, so
                // a name such as "../x" that leaves dir yields null.
                if (!isWithin(dir, packDir) || !isWithin(packDir, author)) {
                    return null
                }
                if (packDir.exists()) {

                    // Lists dot-prefixed entries other than this pack's own marker; any such entry
                    // means another pack owns the folder. The filter's directory test applies to
                    // packDir, not to the entry.
                    val list = packDir.list { file, name -> isHiddenChildDir(childIdName, file, name) }

                    if (list.isNotEmpty()) {
                        // The first clash tries "name (1)" with notify off, so later clashes take
                        // the numbering path below.
                        if (notify) {
                            return uniqueDir( dir, "$pkgName (1)",childIdName, false)
                        }
                        // A trailing "(n)" is bumped, so "Cats (1)" becomes "Cats (2)", recursing
                        // until a free or owned folder is found.
                        val m = "\\(([0-9]+)\\)$".toRegex().find(pkgName)

                        if (m != null) {
                            val group = m.groupValues[1]
                            val next = group.toInt() + 1
                            val newFileName = "\\(([0-9]+)\\)$".toRegex().replace(pkgName, "($next)")

                            val find = helper.uniqueDir(dir, newFileName, childIdName,false)
                            if (find != null) {
                                return find
                            }
                        }
                        // Used when there is no trailing number or the bumped name fails, so "Cats
                        // (1)" would then try "Cats (1) (1)".
                        return uniqueDir( dir, "$pkgName (1)", childIdName, false)
                    }
                    else{
                        try
                        {
                            // The folder is free or already ours, so the marker claims it.
                            author.mkdirs()
                        }
                        catch (e: Exception)
                        {
                            e.printStackTrace()
                        }

                    }
                }
                else {
                    packDir.mkdirs()
                    author.mkdirs()
                }

                return packDir
            } catch (e: Throwable) {
                Logger.d("ONLINE_PACK_SAVE", e.message)
            }
            return null
        }

        private fun isWithin(base: File, file: File): Boolean {
            // Canonical paths resolve "..", and the separator suffix keeps "/a/bc" from counting
            // as inside "/a/b".
            val basePath = base.canonicalPath
            val path = file.canonicalPath
            return path == basePath || path.startsWith(basePath + File.separator)
        }

        companion object{
            // 以 . 开头且不属于本包标识的隐藏子目录
            private fun isHiddenChildDir(childIdName: String, dir: File, childName: String): Boolean {
                return dir.isDirectory  && childName.startsWith(".") && !TextUtils.equals(childName, ".$childIdName") }

        }
    }

    companion object {
        private val helper = PathHelper()
    }
}
