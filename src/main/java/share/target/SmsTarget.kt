/*
 * SMS share target that always reports itself enabled. It decodes the image file to a bitmap and
 * inserts it into the MediaStore images collection. It then opens an smsto: view intent that
 * carries the resulting content URI as a stream extra.
 */
package share.target

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import androidx.annotation.DrawableRes
import app.share5.CommonShareData
import com.wastickerkit.keyboard.R
import db.AppContext
import java.io.FileInputStream
import java.util.Calendar
import logging.Logger
import share.ShareTarget

class SmsTarget : ShareTarget {
    override val packageName = ""
    @DrawableRes
    override val iconRes = R.drawable.icon_brand_message
    override val shortName = "MSG"
    override val displayName = "Meseege"
    override val isEnabled: Boolean
        get() = true

    override fun share(shareData: CommonShareData) {
        try {
            val imgFile = shareData.shareImgData?.file
            if (imgFile != null) {
                val bitmap = BitmapFactory.decodeStream(FileInputStream(imgFile))
                // Each share inserts a new gallery image whose title is "IMG" followed by the
                // current Date's text form.
                val uri = Uri.parse(MediaStore.Images.Media.insertImage(AppContext.get().contentResolver, bitmap, "IMG" + Calendar.getInstance().time, null))
                val uri2 = Uri.parse("smsto:")
                val intent2 = Intent(Intent.ACTION_VIEW, uri2)
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent2.putExtra(Intent.EXTRA_STREAM, uri)
                // Starts nothing when no app handles smsto:; any decode, insert or launch
                // exception is logged by the catch below.
                if (intent2.resolveActivity(AppContext.get().packageManager) != null) {
                    AppContext.get().startActivity(intent2)
                }
            }
        } catch (e: Exception) {
            Logger.error("SMS", e)
        }
    }
}
