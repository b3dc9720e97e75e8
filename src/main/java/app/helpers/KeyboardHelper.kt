package app.helpers

import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import db.AppContext
import logging.Logger
import com.bratelio.sticker.pojo.StickerPack

object KeyboardHelper {
    const val MAX_PACKS = 8
    @JvmStatic
    fun addStickerPackToKeyboard(activity: FragmentActivity?, pack: StickerPack?, key: String?): Boolean {
        Logger.log("KeyboardCP", "addStickerPackToKeyboard: $pack")
        if (activity != null && pack != null) {
            val builder = Uri.Builder()
            builder.scheme(ContentResolver.SCHEME_CONTENT)
                .authority(activity.packageName + ".LStickerContentProvider").appendPath("pack")
            val values = ContentValues()
            values.put("name", pack.name)
            values.put("id", pack.identifier)
            activity.contentResolver.insert(builder.build(), values)
        }
        return true
    }
    // update smart pack
    @JvmStatic
    @Throws(Exception::class)
    fun updateSmartPack(smartPack: StickerPack){
        // The whole pack goes as one JSON string under smart_pack with no selection, and any
        // exception from toJson or the resolver reaches the caller.
        val builder: Uri.Builder = Uri.Builder()
        builder.scheme(ContentResolver.SCHEME_CONTENT)
            .authority(AppContext.context.packageName + ".LStickerContentProvider").appendPath("pack")
        val values = ContentValues()
        values.put("smart_pack", smartPack.toJson().toString())
        AppContext.context.contentResolver.update(builder.build(), values, null, null)
    }

}
