/*
 * Selects which tab path fetchStickers requests.
 */
package app.api

enum class StickerListType {
    SHOW, TOP, NEW
}
