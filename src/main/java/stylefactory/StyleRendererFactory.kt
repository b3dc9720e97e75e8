package stylefactory

import app.style.StyleRenderer
import sticker.style.EmptyStyleRenderer
import sticker.style.Style105Renderer
import sticker.style.Style1Renderer
import sticker.style.Style2Renderer

/** The renderer of a sticker-list UI style number; unknown styles bind the default item layout. */
object StyleRendererFactory {
    fun create(style: Int): StyleRenderer = when (style) {
        1 -> Style1Renderer()
        2 -> Style2Renderer()
        105 -> Style105Renderer()
        else -> EmptyStyleRenderer()
    }
}
