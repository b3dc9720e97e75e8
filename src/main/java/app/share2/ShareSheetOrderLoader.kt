package app.share2

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.moshi.Moshi
import com.lorverix.dev.sharekit.sharesheet.ShareSheetOrderConfig
import com.lorverix.dev.sharekit.sharesheet.ShareSheetOrderConfigJsonAdapter
import settings.ConfigValues

object ShareSheetOrderLoader {

    // Falls back to the default order when the remote value is missing, blank or not valid JSON.
    fun loadShareSheetOrderConfig(): ShareSheetOrderConfig {
        // The `!!` calls turn a null read, a blank string or a null parse result into exceptions,
        // so mapCatching maps every such case to the default config.
        return runCatching {
            ConfigValues.readString(FirebaseRemoteConfig.getInstance(), "share_sheet_order_config")
        }.mapCatching { configString ->
            Moshi.Builder()
                .build()
                .let {
                    ShareSheetOrderConfigJsonAdapter(it)
                }
                .fromJson(configString!!.takeIf { it.isNotBlank() }!!)!!
        }.getOrNull() ?: ShareSheetOrderConfig()
    }
}
