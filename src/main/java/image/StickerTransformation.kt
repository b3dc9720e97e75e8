package image

import android.graphics.Bitmap
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.FitCenter

/**
 * The Glide transformation sticker images are drawn with: scaled to fit inside the view, keeping
 * their aspect ratio.
 */
object StickerTransformation {
    private val transformation: Transformation<Bitmap> = FitCenter()

    @JvmStatic
    fun get(): Transformation<Bitmap> = transformation
}
