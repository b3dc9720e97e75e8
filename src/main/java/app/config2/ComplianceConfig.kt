package app.config2

import app.config.ConfigLoader
import org.json.JSONObject

/**
 * Compliance switches of the remote config "feature_switch".
 */
class ComplianceConfig private constructor() {

    /**
     * Whether the login sheet offers to go on without an account; on unless "anonymous_login" is
     * false.
     */
    fun isAnonymousEnabled(): Boolean {
        return runCatching {
            val json = ConfigLoader.getInstance().getStringConfig("feature_switch")
            if (json.isNullOrEmpty()) true else JSONObject(json).optBoolean("anonymous_login", true)
        }.getOrDefault(true)
    }

    companion object {
        @JvmStatic
        val instance = ComplianceConfig()
    }
}
