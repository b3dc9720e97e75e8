package app.sticker.item

import com.bratelio.sticker.moudle.detail.SimpleSticker
import com.bratelio.sticker.pojo.MixSticker
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.pojo.StickerPack
import com.bratelio.sticker.pojo.VirtualSticker
import com.bratelio.sticker.pojo.WASticker
import storage.KeyValueStore
import saver.AnySaver
import saver.MixStickerSaver
import saver.OnlinePackSaver
import saver.OnlineStickerSaver
import saver.SimpleStickerSaver
import saver.StickerPackSaver
import saver.VirtualStickerSaver
import saver.WAStickerSaver
import java.io.File

/**
 * StickerWrapper 类，提供了加载贴纸文件和解锁操作的方法.
 * 通过 Factory 类来创建不同类型的 StickerWrapper 实例
 * @param <INPUT> 输入数据的类型
 */
abstract class StickerWrapper<INPUT>(protected val value: INPUT) {

    /**
     * sharedUnlockOverride holds the flag of the latest creation; each wrapper instance copies it
     * when constructed.
     */
    companion object Factory {

        private var sharedUnlockOverride: Boolean? = null

        /**
         * 检查给定的贴纸ID是否在应用偏好设置中被标记为已解锁.
         * @param id 要检查的贴纸的唯一标识.
         */

        fun isUnlockedItem(id: String): Boolean {
            // This key must match the one in unlockItem, or unlocked items will never be found.
            return KeyValueStore.instance().contains("key_unlock_water_mark_items", id)
        }

        /**
         * 解锁特定的贴纸项目，通过将其添加到解锁列表的偏好设置中来实现.
         * @param id 要解锁的贴纸项目的ID.
         */

        fun unlockItem(id: String) {
            KeyValueStore.instance().add("key_unlock_water_mark_items", id)
        }

        /**
         * 根据传入的对象创建一个贴纸对象.
         * @param any 要包装成贴纸对象的任意类型的对象.
         * @return 一个包装了所传入对象的贴纸对象.
         */

        @JvmStatic
        fun wrap(any: Any): StickerWrapper<*> {
            return wrapWithFlag(any, false)
        }

        /**
         * 根据给定的对象和可选的元数据信息创建一个贴纸对象.
         * @param any 可以是多种类型，包括OnlineSticker、VirtualSticker、OnlineStickerPack等.
         * @param b1 可选参数，默认为false，会被保存为新建贴纸对象的解锁标志.
         * @return 包装好的贴纸对象，可以为OnlineStickerSaver、VirtualStickerSaver、OnlinePackSaver等多种类型之一.
         */

        @JvmStatic
        fun wrapWithFlag(any: Any, b1: Boolean? = false): StickerWrapper<*> {
            // Each creation sets the shared flag, which the new wrapper copies when constructed.
            sharedUnlockOverride = b1
            // Type checks run in this order and the first match wins. Any other type falls back to
            // AnySaver.
            if (any is OnlineSticker) {
                return OnlineStickerSaver(any)
            }
            if (any is VirtualSticker) {
                return VirtualStickerSaver(any)
            }
            if (any is OnlineStickerPack) {
                return OnlinePackSaver(any)
            }
            if (any is WASticker) {
                return WAStickerSaver(any)
            }
            if (any is StickerPack) {
                return StickerPackSaver(any)
            }
            if (any is MixSticker) {
                return MixStickerSaver(any)
            }
            if (any is SimpleSticker) {
                return SimpleStickerSaver(any)
            }
            return AnySaver(any)
        }
    }

    private val unlockOverride: Boolean? = sharedUnlockOverride

    /**
     * This is captured at construction, so it keeps the value of the call that created it.
     */
    protected fun getUnlockOverride(): Boolean? = unlockOverride

    /**
     * The same flag as [getUnlockOverride]: true asks for a watermark.
     */
    protected val watermark: Boolean?
        get() = unlockOverride

    /**
     * The wrapped value.
     */
    protected fun getSticker(): INPUT = value

    protected val item: INPUT
        get() = value

    /**
     * 抽象项目ID，用于在解锁状态检查和解锁操作中唯一标识贴纸项目.
     *
     * @return 贴纸项目的唯一标识ID.
     */

    protected abstract fun getItemId(): String

    fun isUnlocked(): Boolean {
        return isUnlockedItem(getItemId())
    }

    protected val unlocked: Boolean
        get() = isUnlocked()

    /**
     * Saves the files and reports (success, files) to the listener; the same as [save].
     */
    open fun loadFiles(listener: ((Boolean, List<File>) -> Unit)?) {
        save(listener)
    }

    /**
     * Wrappers that do not override this or [loadFiles] report failure with no files.
     */
    protected open fun save(callback: ((success: Boolean, List<File>) -> Unit)?) {
        callback?.invoke(false, emptyList())
    }

    /**
     * 解锁特定的贴纸项目，通过将其添加到解锁列表的偏好设置中来实现.
     * @return 返回解锁后的当前对象实例.
     */
    fun unlock(): StickerWrapper<*> {
        // The unlock is stored by itemId, so it lasts beyond this instance and any wrapper with
        // the same id sees it. Returning this allows chained calls.
        unlockItem(getItemId())
        return this
    }
}
