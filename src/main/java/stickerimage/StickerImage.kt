/*
 * Renders a sticker in Compose by building a Fresco image request, a drawee hierarchy and a
 * controller, and attaching them to a DraweeHolder. The holder's top-level drawable is then drawn
 * through a drawable painter. When there is no URI or no drawable, StickerImage draws an empty Box
 * with the same modifier, so the layout space is kept. StickerImageByPath turns string paths into
 * URIs and passes non-null defaults, so rounding parameters are always applied through it. A
 * file-level LRU cache of string keys to ints is also declared.
 */
package stickerimage

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.collection.LruCache
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.DraweeHolder
import com.facebook.imagepipeline.common.RotationOptions
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.accompanist.drawablepainter.rememberDrawablePainter
import com.wastickerkit.keyboard.R

@Composable
fun StickerImage(
    uri: Uri?,
    modifier: Modifier = Modifier,
    scale: ContentScale = ContentScale.Fit,
    rotate: Boolean = false,
    downsample: Boolean = false,
    borderWidth: Dp? = null,
    roundAsCircle: Boolean? = false,
    lowResUri: Uri? = null,
    placeholder: Drawable? = null,
    autoPlay: Boolean = true,
    onLoaded: (() -> Unit)? = null
) {
    // With no URI, nothing is requested and the modifier alone sizes the empty Box.
    if (uri == null) {
        Box(modifier = modifier)
        return
    }
    // The resizing override lets Fresco downsample this request even if resizing is off globally.
    // autoRotate turns the image according to its EXIF orientation.
    val request = ImageRequestBuilder.newBuilderWithSource(uri).also { builder ->
        if (downsample) builder.setResizingAllowedOverride(true)
        if (rotate) builder.setRotationOptions(RotationOptions.autoRotate())
    }.build()
    val context = LocalContext.current
    val hierarchy = GenericDraweeHierarchyBuilder.newInstance(context.resources).build()
    // Rounding is set up whenever either argument is non-null. The default roundAsCircle = false
    // therefore still installs RoundingParams, just without circular clipping.
    if (roundAsCircle != null || borderWidth != null) {
        hierarchy.setRoundingParams(RoundingParams().also {
            // The dp width is converted to pixels with the current density; for example, 2.dp at
            // density 3.0 gives 6f px.
            if (borderWidth != null) it.setBorderWidth(LocalDensity.current.run { borderWidth.toPx() })
            if (roundAsCircle != null) it.setRoundAsCircle(roundAsCircle)
        })
    }
    // A caller's placeholder takes priority over the color. Failure always shows the sticker
    // background color.
    if (placeholder != null) {
        hierarchy.setPlaceholderImage(placeholder)
    } else {
        hierarchy.setPlaceholderImage(R.color.sticker_bg)
    }
    hierarchy.setFailureImage(R.color.sticker_bg)

    val controllerBuilder = Fresco.newDraweeControllerBuilder()
        .setImageRequest(request)
        .setAutoPlayAnimations(autoPlay)
        .apply {
            // The listener is attached only when a callback is given. onFinalImageSet fires for
            // the full image, not for the low-res image or the placeholder.
            if (onLoaded != null) {
                setControllerListener(
                    object : BaseControllerListener<ImageInfo>() {
                        override fun onFinalImageSet(
                            id: String,
                            imageInfo: ImageInfo?,
                            animatable: Animatable?
                        ) {
                            onLoaded()
                        }
                    }
                )
            } }
        .apply {
            // The low-res image is shown while the main request loads; let skips the case where
            // fromUri returns null.
            if (lowResUri != null) {
                ImageRequest.fromUri(lowResUri)?.let { setLowResImageRequest(it) }
            }
        }

    val drawee = DraweeHolder.create(hierarchy, context)
    // Passing the holder's current controller as the old one lets the builder reuse it instead of
    // always creating a new one.
    controllerBuilder.setOldController(drawee.controller)
    drawee.controller = controllerBuilder.build()

    // If the hierarchy has no top-level drawable, an empty Box with the same modifier is drawn
    // instead.
    drawee.topLevelDrawable?.let { drawable ->
        Image(
            painter = rememberDrawablePainter(drawable),
            contentDescription = null,
            modifier = modifier,
            contentScale = scale
        )
    } ?: run {
        Box(modifier = modifier)
    }
}

@Composable
fun StickerImageByPath(
    path: String?,
    modifier: Modifier = Modifier,
    scale: ContentScale = ContentScale.Fit,
    rotate: Boolean = false,
    downsample: Boolean = false,
    borderWidth: Dp = 0.dp,
    roundAsCircle: Boolean = false,
    lowResPath: String? = null,
    placeholder: Drawable? = null,
    autoPlay: Boolean = true,
    onLoaded: (() -> Unit)? = null
) {
    // A lowResPath that is null or blank means no low-res request; path itself is only checked for
    // null before parsing.
    StickerImage(
        if (path == null) null else Uri.parse(path),
        modifier = modifier,
        scale = scale,
        rotate = rotate,
        downsample = downsample,
        borderWidth = borderWidth,
        roundAsCircle = roundAsCircle,
        lowResUri = if (lowResPath != null && !lowResPath.isBlank()) Uri.parse(lowResPath) else null,
        placeholder = placeholder,
        autoPlay = autoPlay,
        onLoaded = onLoaded
    )
}

/**
 * Holds at most 50 entries; with the default size of one per entry, adding a 51st key evicts the
 * least recently used one.
 */
private val cache = LruCache<String, Int>(50)
