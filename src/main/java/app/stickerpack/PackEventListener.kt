/*
 * Declares a single callback that receives shared data for pack events.
 */
package app.stickerpack

import app.share5.CommonShareData

interface PackEventListener {
    /**
     * 表情包相关事件
     */
    fun onPackEvent(data: CommonShareData)
}
