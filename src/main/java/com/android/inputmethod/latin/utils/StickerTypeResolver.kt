/*
 * Chooses which sticker MIME type to send into the focused field. getSupportedStickerTypes matches
 * the field's declared content MIME types against StickerType and orders them by ascending
 * priority. pickStickerType applies chat or non-chat rules to that ranked list.
 */
package com.android.inputmethod.latin.utils

import android.content.Context
import android.view.inputmethod.EditorInfo

import androidx.core.view.inputmethod.EditorInfoCompat

import app.sticker.ToastUtils

object StickerTypeResolver {

    /**
     * 从 EditorInfo 中提取该输入框支持的贴纸类型。
     * 按优先级排序。
     */
    @JvmStatic
    fun getSupportedStickerTypes(editorInfo: EditorInfo): List<StickerType> {
        // An exception during matching yields an empty list instead of propagating.
        return runCatching {
            StickerType.entries.filter { type ->
                EditorInfoCompat.getContentMimeTypes(editorInfo).any { supported -> supported == type.mimeType }
            }.sortedBy { it.priority }
        }.getOrElse {
            emptyList()
        }
    }

    /**
     * 统一的优先级贴纸类型选择器。
     * - 聊天与非聊天场景使用不同规则。
     */
    @JvmStatic
    fun pickStickerType(
        isChat: Boolean,
        currentPkgName: String,
        rankedList: List<StickerType>
    ): StickerType? {
        return if (isChat) {
            when {
                // WhatsApp packages take the top-ranked type unchanged, for example WA_WEBP at 10
                // ahead of WEBP at 20.
                ImeHelper.whatsAppPackageList.contains(currentPkgName) -> {
                    rankedList.firstOrNull()
                }

                rankedList.contains(StickerType.GIF) ||
                        rankedList.contains(StickerType.IMG_ALL) -> StickerType.GIF

                rankedList.contains(StickerType.WEBP) -> StickerType.WEBP

                else -> rankedList.firstOrNull()
            }
        } else {
            when {
                rankedList.contains(StickerType.WA_WEBP) -> StickerType.WA_WEBP
                rankedList.contains(StickerType.WEBP) -> StickerType.WEBP
                else -> {
                    // Here GIF is excluded, so a list holding only GIF returns null.
                    rankedList.firstOrNull { it != StickerType.WEBP && it != StickerType.GIF && it != StickerType.WA_WEBP }
                }
            }
        }
    }

    /**
     * 显示不支持的提示
     */
    @JvmStatic
    fun showUnsupportedToast(context: Context) {
        ToastUtils.showShort(context, "Unsupported Type")
    }

    /**
     * Lower priority sorts first, so IMG_ALL at 1 leads any list containing it.
     */
    enum class StickerType(val mimeType: String, val priority: Int) {
        GIF("image/gif", 30),
        JPG("image/jpg", 60),
        JPEG("image/jpeg", 50),
        PNG("image/png", 40),
        WA_WEBP("image/webp.wasticker", 10),
        WEBP("image/webp", 20),
        IMG_ALL("image/*", 1),
    }
}
