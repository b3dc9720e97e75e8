/*
 * Describes a single sticker as a parcelable value made of an optional id, a Uri and two flags. It
 * implements StickerMetadata by returning its own uri for both uri getters and fixed empty
 * strings, 0 or false for the id, author, time and template queries. Writing to a Parcel stores
 * id, uri and the two booleans as ints in that order, and SimpleStickerCreator reads them back in
 * the same order.
 */
package com.bratelio.sticker.moudle.detail

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.webkit.URLUtil
import com.calrolin.common.data.JsonModelParser
import app.sticker.meta.StickerMetadata

data class SimpleSticker(
    val id: String?,
    val uri: Uri,
    val animatedStickerPack: Boolean = false,
    var isDownloaded: Boolean = false,
) : JsonModelParser(), Parcelable, StickerMetadata {

    fun isDiyFlag() = false

    /**
     * Example: a file or content Uri is not an http/https URL, so the result is true; an https Uri
     * gives false.
     */
    override fun isHdSticker(): Boolean {
        return !URLUtil.isNetworkUrl(uri.toString())
    }

    override fun generateSecondUri(): Uri = uri

    override fun generateShortId(): String = ""

    override fun generateAuthName(): String = ""

    override fun generateCreateTime(): Long = 0L

    override fun isTemplateSticker(): Boolean = false

    fun isStyleDiy(): Boolean = false

    fun generateSaveId(): String = ""

    override fun generateStickerId(): String = ""

    override fun generateStickerUri(): Uri = uri

    override fun describeContents(): Int = 0

    /**
     * Field order must match createFromParcel exactly, because Parcel data carries no field names.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeParcelable(uri, flags)
        dest.writeInt(if (animatedStickerPack) 1 else 0)
        dest.writeInt(if (isDownloaded) 1 else 0)
    }

    class SimpleStickerCreator : Parcelable.Creator<SimpleSticker> {
        override fun createFromParcel(parcel: Parcel): SimpleSticker {
            // Any nonzero int reads back as true, and the !! throws if no Uri was written.
            return SimpleSticker(
                parcel.readString(),
                parcel.readParcelable<Uri>(SimpleSticker::class.java.classLoader)!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<SimpleSticker?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = SimpleStickerCreator()
    }
}
