/*
 * Lets Room store a sticker list as one JSON text column, turning it into a Gson string on write
 * and parsing it back on read.
 */
package app.sticker2

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class StickerConverters {
    @TypeConverter
    fun fromStickerList(stickers: List<Sticker2>): String {
        return Gson().toJson(stickers)
    }

    @TypeConverter
    fun toStickerList(json: String): List<Sticker2> {
        // The anonymous TypeToken keeps the List<Sticker2> element type, which a plain class
        // literal would lose to erasure.
        val listType = object : TypeToken<List<Sticker2>>() {}.type
        return Gson().fromJson(json, listType)
    }
}
