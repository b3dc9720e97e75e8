/*
 * Converts library StickerPack and Sticker objects into the Room models and classifies a
 * StickerPack2 by markers in its id or by a match against the predefined pack JSON list.
 */
package app.sticker2

import app.stickers.packJsonList
import com.bratelio.sticker.pojo.Sticker
import com.bratelio.sticker.pojo.StickerPack
import org.json.JSONObject

fun StickerPack.toStickerPack(): StickerPack2 {
    return StickerPack2(
        id = identifier,
        name = name,
        icon = trayImageFile,
        version = imageDataVersion,
        animated = isAnimatedStickerPack,
        sourceAppName = "SticKeyboard",
        sourceAppId = pkgName,
        sourceAppVersion = "00",
        stickers = this.stickers.map { it.toSticker() }.toMutableList(),
    )
}

/**
 * History is tested before Collection, so an id containing both markers reports "History".
 */
fun StickerPack2.getPackType(): String {
    val type = if (isHistoryPack()) {
        "History"
    } else if (isCollectionPack()) {
        "Collection"
    } else {
        "Pack"
    }
    return type
}

fun StickerPack2.isCollectionPack(): Boolean {
    if (this.id.isEmpty()) {
        return false
    }
    return this.id.contains("_collection_keyboard")
}

fun StickerPack2.isHistoryPack(): Boolean {
    if (this.id.isEmpty()) {
        return false
    }
    return this.id.contains("_history_keyboard")
}

/**
 * Parses every JSON string in packJsonList on each call and compares its identifier field with
 * this id.
 */
fun StickerPack2.isPredefinedPack(): Boolean {
    if (this.id.isEmpty()) {
        return false
    }
    return packJsonList.find {
        val json = JSONObject(it)
        json.optString("identifier") == this.id
    } != null
}

fun StickerPack2.isBoxSeparatePack(): Boolean {
    if (this.id.isEmpty()) {
        return false
    }
    return this.id.contains("box_separate_")
}

/**
 * Carries over only the image file name; parent pack id and URL keep their defaults.
 */
fun Sticker.toSticker(): Sticker2 {
    return Sticker2(
        fileName = this.imageFileName,
    )
}
