/*
 * Draws a colored, blurred shadow behind a composable. It paints a rounded rectangle the size of
 * the element with a framework Paint that carries a shadow layer. The rectangle is filled with a
 * fully transparent color, so only the shadow shows. The shadow takes the given alpha and is
 * shifted by offsetX and offsetY.
 */
package com.bratelio.sticker.utils.extensions

import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

fun Modifier.coloredShadow(
    color: Color,
    alpha: Float = 0.2f,
    cornerRadius: Dp = 0.dp,
    blurRadius: Dp = 20.dp,
    offsetY: Dp = 0.dp,
    offsetX: Dp = 0.dp
) = composed {
    // Despite the names, trans is the invisible fill (alpha 0) and transparent is the visible
    // shadow color at the requested alpha.
    val trans = color.copy(alpha = 0.0f).toArgb()
    val transparent = color.copy(alpha = alpha).toArgb()
    drawBehind(
        remember<DrawScope.() -> Unit>(trans, blurRadius, offsetX, offsetY, transparent, cornerRadius) {
            {
                with(drawContext) {
                    val p = Paint()
                    p.asFrameworkPaint().apply {
                        this.color = trans
                        setShadowLayer(
                            blurRadius.toPx(),
                            offsetX.toPx(),
                            offsetY.toPx(),
                            transparent
                        )
                    }
                    // The rectangle spans the full drawn size from the origin, so the shadow
                    // follows the element's bounds plus the offsets.
                    canvas.drawRoundRect(
                        0f,
                        0f,
                        size.width,
                        size.height,
                        cornerRadius.toPx(),
                        cornerRadius.toPx(),
                        p
                    )
                }
            }
        }
    )
}
