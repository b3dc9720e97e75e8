package switches

import storage.KeyValueStore

/**
 * Persists the keyboard tab's switches. A switch never set is on.
 */
object SwitchStore {
    fun get(key: SwitchKey): Boolean = KeyValueStore.getInstance().getBoolean(key.key, true)

    fun set(key: SwitchKey, on: Boolean) {
        KeyValueStore.getInstance().putBoolean(key.key, on)
    }
}
