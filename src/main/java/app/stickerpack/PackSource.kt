/*
 * Names a pack by id and name. By default it counts as valid once installed.
 */
package app.stickerpack

import app.sticker.PackInstallChecker
import db.AppContext

interface PackSource {

    fun getPackId(): String

    fun getPackName(): String

    fun isValid(): Boolean = PackInstallChecker.isInstalled(AppContext.context(), getPackId())
}
