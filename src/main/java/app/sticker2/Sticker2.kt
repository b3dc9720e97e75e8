/*
 * Holds one sticker's file name, owning pack id and source URL, with a readable toString.
 */
package app.sticker2

data class Sticker2(
    val fileName: String,
    var parentPackId: String = "",
    val originalUrl: String = "" // 如何来自网络，记录网络地址
) {
    override fun toString(): String =
        "Sticker(fileName=$fileName, parentPackId=$parentPackId, originalUrl=$originalUrl)"
}
