/*
 * Row data for ActionAdapter; the key "Footer" selects the footer layout.
 */
package app.share2

data class ActionItem(
    val key: String,
    val icon:Int,
    val title:String,
    val isShowAd:Boolean = false,
)
