package data.local

/**
 * Told when a local change of a [ChangeType] happens.
 */
interface ChangeListener {
    fun onChange()
}
