/*
 * Sorts local sticker files into two box sticker packs, one animated and one static, and keeps
 * them in KeyValueStore and PackRepository. buildPackFromPaths splits paths by file content and
 * passes each group to createBoxPack. createBoxPack merges the group into the stored list, caps it
 * at 30, and saves or updates the pack. Several keys are shared across methods: "BoxPackKey" lists
 * pack ids, each pack id maps to its path list, and "BoxStickerKey"/"BoxStickerNewKey" record
 * boxed paths. getBoxPack finds a pack by id prefix and seeds one from the defaults if none
 * exists.
 */
package app.helpers

import app.sticker.FileUtils
import text.StringUtils
import com.calrolin.libs.stickerpackuser.R
import com.bratelio.sticker.pack.PackRepository
import com.bratelio.sticker.pojo.Sticker
import com.bratelio.sticker.pojo.StickerPack
import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.UUID
import app.config2.StickerConfig
import app.sticker.BitmapUtils
import db.AppContext
import storage.KeyValueStore
import app.service.ServiceLocator
import logging.Logger

object PackBoxHelper {

    /**
     * Default path lists read from StickerConfig once, when the object first initializes; they
     * fill a new box and seed getBoxPack.
     */
    private val DEFAULT_BOX_ANIM_STICKERS = ServiceLocator.get(StickerConfig::class.java).getImages()
    private val DEFAULT_BOX_STATIC_STICKERS = ServiceLocator.get(StickerConfig::class.java).getLanguages()

    /**
     * Returns null for an empty list or when any Throwable is caught; otherwise returns the saved
     * pack.
     */
    @JvmStatic
    private fun createBoxPack(boxedStickers: List<String>, isAnim: Boolean): StickerPack? {
        if (boxedStickers.isEmpty()) {
            return null
        }
        try {
            val localBoxPacks = KeyValueStore.getInstance().getArray("BoxPackKey")
            // A fresh id is used only when no stored id starts with this kind's prefix; otherwise
            // the first match replaces it.
            var boxPackId = "${getBoxPackPrefix(isAnim)}_${UUID.randomUUID()}"
            var isNewPack = true
            for (id in localBoxPacks) {
                if (id != null && id.startsWith(getBoxPackPrefix(isAnim))) {
                    boxPackId = id
                    isNewPack = false
                    break
                }
            }
            var box = ArrayList<String>()
            // An existing box starts from its stored list; a new one starts from the defaults for
            // its kind.
            box.addAll(if (!isNewPack) KeyValueStore.getInstance().getArray(boxPackId) else if (isAnim) DEFAULT_BOX_ANIM_STICKERS else DEFAULT_BOX_STATIC_STICKERS)
            // Removing and then re-adding moves repeated paths to the end, so newest entries sit
            // last: box [a,b,c] with [b] becomes [a,c,b].
            box.removeAll(boxedStickers)
            box.addAll(boxedStickers)
            // 超过 30 张时移除最早的贴纸
            if (box.size > 30) {
                // Keeps the newest 30. For example, with 33 entries the first 3 are taken off both
                // sticker keys, then dropped.
                val overflow = box.subList(0, box.size - 30)
                overflow.forEach {
                    KeyValueStore.getInstance().removeFromArray("BoxStickerNewKey", it)
                    KeyValueStore.getInstance().removeFromArray("BoxStickerKey", it)
                }
                box.removeAll(overflow)
            }
            // 更新KVS
            KeyValueStore.getInstance().putArray(boxPackId, box.toTypedArray())
            // Only a newly created id is registered, so later calls find and reuse it.
            if (isNewPack) {
                KeyValueStore.getInstance().add("BoxPackKey", boxPackId)
                KeyValueStore.getInstance().add("BoxPackNewKey", boxPackId)
            }
            // 封装成本地盒子贴纸包
            val items = ArrayList<Sticker>()
            val deprecatedStickers = ArrayList<Sticker>()
            // Every path becomes a Sticker of size 100; those whose imageFileName equals
            // "empty_sticker" are collected separately.
            box.forEach {
                val sticker = Sticker(it, emptyList())
                sticker.size = 100
                items.add(sticker)
                if (StringUtils.equals(sticker.imageFileName, "empty_sticker")) {
                    deprecatedStickers.add(sticker)
                }
            }
            // Drops those stickers but leaves at least 3 items. With 5 items and 4 of them
            // matching, min(2, 4) = 2 are removed, leaving 3; with 3 or fewer items nothing is
            // removed.
            val needRemove = minOf(items.size - 3, deprecatedStickers.size)
            if (needRemove > 0) {
                items.removeAll(deprecatedStickers.subList(0, needRemove))
            }
            // Only the built pack is shuffled; the stored path list keeps its order.
            items.shuffle()
            val boxPack =
                StickerPack(
                    AppContext.getContext().getString(R.string.s),
                    LocalStickerHelper.convertStickerToPng(prepareTrayIcon(isAnim)),
                    items
                )
            boxPack.setAnimatedStickerPack(isAnim)
            boxPack.identifier = boxPackId
            // The new/existing decision from the id lookup picks save or update.
            if (isNewPack) {
                PackRepository.save(AppContext.getContext(), boxPack)
            } else {
                PackRepository.update(AppContext.getContext(), boxPack)
            }
            // Paths are recorded as boxed only after the repository call; an exception before this
            // point leaves them unrecorded.
            KeyValueStore.getInstance().add("BoxStickerNewKey", *boxedStickers.toTypedArray())
            KeyValueStore.getInstance().add("BoxStickerKey", *boxedStickers.toTypedArray())
            return boxPack
        } catch (e: Throwable) {
            Logger.e("PackBoxHelper", e)
        }
        return null
    }

    /**
     * 根据文件路径将贴纸按动图、静图分别打入本地盒子贴纸包
     *
     * @param paths 文件路径，相对 files 目录
     */
    @JvmStatic
    fun buildPackFromPaths(vararg paths: String?): StickerPack? {
        // Null, blank and missing paths are skipped, and each remaining file goes to one box by
        // BitmapUtils.isAnimated.
        try {
            if (paths.isEmpty()) {
                return null
            }
            val staticBox = ArrayList<String>()
            val animBox = ArrayList<String>()
            paths.forEach {
                if (it != null && !it.isBlank()) {
                    val file = File(AppContext.getContext().filesDir, it)
                    if (!file.exists()) {
                        Logger.d("PackBoxHelper", "cur box file not exist path = $it")
                    } else {
                        if (BitmapUtils.isAnimated(file)) {
                            animBox.add(it)
                        } else {
                            staticBox.add(it)
                        }
                    }
                }
            }
            val animBoxPack = createBoxPack(animBox, true)
            // Both boxes are built, but the result is the static pack, or the animated one when
            // the static group was empty or failed.
            val boxPack = createBoxPack(staticBox, false) ?: animBoxPack
            return boxPack
        } catch (e: Exception) {
            Logger.e("PackBoxHelper", e)
        }
        return null
    }

    /**
     * Copies the asset into filesDir on first use and returns the relative name in every case,
     * even if the copy failed.
     */
    private fun prepareTrayIcon(isAnim: Boolean): String {
        val trayIconPath = if (isAnim) "anim_pack_box_tray.png" else "pack_box_tray.png"
        try {
            val trayIconFile = File(AppContext.getContext().filesDir, trayIconPath)
            if (trayIconFile.exists()) {
                return trayIconPath
            }
            AppContext.getContext().assets.open(trayIconPath).use { ins ->
                val fileBytes = ins.readBytes()
                FileUtils.writeFile(trayIconPath, fileBytes)
                return trayIconPath
            }
        } catch (e: Exception) {
            Logger.e("PackBoxHelper", e)
        }
        return trayIconPath
    }

    /**
     * 获取本地盒子贴纸包
     */
    @JvmStatic
    fun getBoxPack(isAnim: Boolean): StickerPack? {
        val localBoxPacks = KeyValueStore.getInstance().getArray("BoxPackKey")
        var packs = localBoxPacks.filter {
            StringUtils.startsWith(it, getBoxPackPrefix(isAnim))
        }
        // With no box yet, the defaults are boxed and the ids are read again; the defaults are
        // sorted by file content, not by the list they came from.
        if (packs.isNullOrEmpty()) {
            // 还没有盒子贴纸包时，先用默认贴纸生成
            if (isAnim) {
                buildPackFromPaths(*DEFAULT_BOX_ANIM_STICKERS)
            } else {
                buildPackFromPaths(*DEFAULT_BOX_STATIC_STICKERS)
            }
            val localBoxPacks = KeyValueStore.getInstance().getArray("BoxPackKey")
            packs = localBoxPacks.filter {
                StringUtils.startsWith(it, getBoxPackPrefix(isAnim))
            }
            if (packs.isNullOrEmpty()) {
                return null
            }
        }
        // Uses the first stored id with the matching prefix.
        val boxPackId = packs[0]
        return PackRepository.get(AppContext.getContext(), boxPackId)
    }

    @JvmStatic
    fun getBoxedStickerPaths(): List<String> {
        // createBoxPack adds to this list and drops entries that fall out of the 30 cap.
        return listOf(*KeyValueStore.getInstance().getArray("BoxStickerKey"))
    }

    @JvmStatic
    fun isStickerBoxed(stickerPath: String?): Boolean {
        // A path counts as boxed only if it is a local sticker and is listed under
        // "BoxStickerKey".
        val isBoxed = LocalStickerHelper.isLocalSticker(stickerPath)
                && KeyValueStore.getInstance().contains("BoxStickerKey", stickerPath)
        Logger.d("PackBoxHelper", "isStickerBoxed $stickerPath: $isBoxed")
        return isBoxed
    }

    /**
     * Returns false when the stored box holds 3 or fewer paths, when the pack is not in
     * PackRepository, or on any Throwable.
     */
    @JvmStatic
    fun addStickerToBox(packBoxId: String, path: String): Boolean {
        try {
            val boxStickers = KeyValueStore.getInstance().getArray(packBoxId)
            // 盒子中至少保留 3 张贴纸
            if (boxStickers.size <= 3) {
                return false
            }
            // The stored list is extended before the pack lookup, so the pack's sticker list is
            // rebuilt from it, including the new path.
            KeyValueStore.getInstance().add(packBoxId, path)
            val items = ArrayList<Sticker>()
            KeyValueStore.getInstance().getArray(packBoxId).forEach {
                val sticker = Sticker(it, Collections.emptyList())
                sticker.size = 100
                items.add(sticker)
            }
            items.shuffle()
            val pack = PackRepository.get(AppContext.getContext(), packBoxId) ?: return false
            pack.stickers = items
            PackRepository.update(AppContext.getContext(), pack)
            KeyValueStore.getInstance().add("BoxStickerKey", path)
            return true
        } catch (e: Throwable) {
            Logger.e("PackBoxHelper", e)
            return false
        }
    }

    @JvmStatic
    fun getBoxPackPrefix(isAnim: Boolean): String {
        return "box_separate_${if (isAnim) "anim" else "static"}"
    }
}
