/*
 * Finds which preset asset folder sits at the asset root, maps its name to a fixed integer and
 * puts it in front of file names. getInstallLang caches that integer in cachedLangIndex, while
 * withAssetDir lists the assets again on every call.
 */
package app.helpers

import db.AppContext
import logging.Logger

object PresetAssetsHelper {

    /**
     * A value of -1 means not found yet; a miss is not cached, so the asset lookup runs again on
     * the next call.
     */
    private var cachedLangIndex = -1

    private val assetLangIndexByName = mapOf(
        "assets_ar" to 21,
        "assets_br" to 3,
        "assets_co" to 17,
        "assets_de" to 26,
        "assets_eg" to 8,
        "assets_es" to 24,
        "assets_fr" to 25,
        "assets_gb" to 27,
        "assets_hk" to 18,
        "assets_id" to 4,
        "assets_it" to 30,
        "assets_jp" to 20,
        "assets_kr" to 34,
        "assets_mx" to 12,
        "assets_pt" to 23,
        "assets_ru" to 22,
        "assets_th" to 11,
        "assets_tw" to 14,
        "assets_us" to 9,
        "assets_za" to 10,
        "assets_sg" to 15
    )

    private val assetLangKeys: Set<String> get() = assetLangIndexByName.keys

    private fun findPresetAssetDir(): String? {
        Logger.log(tag="PresetAssetsHelper", "keys : ${assetLangKeys}")
        return runCatching {
            val assetManager = AppContext.getContext().assets
            // Takes the first root entry, in list order, that is a key of the map; any exception
            // during the lookup yields null.
            assetManager.list("")?.firstOrNull { it in assetLangKeys }
        }.getOrNull()
    }

    @JvmStatic
    fun getInstallLang(): Int {
        Logger.log(tag = "PresetAssetsHelper", "getInstallLang before : $cachedLangIndex")
        if (cachedLangIndex != -1) return cachedLangIndex
        val presetDir = findPresetAssetDir()
        if (presetDir != null) {
            cachedLangIndex = assetLangIndexByName[presetDir] ?: -1
        }
        Logger.log(tag = "PresetAssetsHelper", "getInstallLang after  : $cachedLangIndex")
        return cachedLangIndex
    }

    @JvmStatic
    fun withAssetDir(fileName: String): String {
        val dir = findPresetAssetDir()
        // For example, dir assets_fr and file a.json give assets_fr/a.json; with no preset dir the
        // bare name is returned.
        return if (dir != null) "$dir/$fileName" else fileName
    }

}
