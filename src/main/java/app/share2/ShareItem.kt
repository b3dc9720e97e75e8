/*
 * Row data for ShareAdapter: key, icon resource id and title.
 */
package app.share2

data class ShareItem(val key: String, val icon:Int, val title:String)
