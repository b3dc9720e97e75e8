package rh

import app.config.ConfigLoader

/**
 * The name-and-password login of the login sheet (full-height sheet, name sign-in events, any
 * non-blank pair entering as anonymous). Follows the same switch as the name-login button.
 */
object LoginFeature {

    @JvmStatic
    fun isEnabled(): Boolean = ConfigLoader.getInstance().isTesterLogin()
}
