package app.collection

/**
 * A sticker as the collections keep it: its id and whether it is animated (anim 1) or static (0).
 */
class Sticker2(
    val id: String,
    val anim: Int
)
