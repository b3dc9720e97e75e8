/*
 * Lists the portals that open the consent form, each with its analytics label and whether it comes
 * from settings.
 */
package consent

enum class ShowType(
    val label: String,
    val fromSetting: Boolean,
) {
    FirstOpen(label = "FirstOpen", fromSetting = false),
    ColdOpen(label = "ColdOpen", fromSetting = false),
    HotOpen(label = "HotOpen", fromSetting = false),
    Setting(label = "Setting", fromSetting = true),
}
