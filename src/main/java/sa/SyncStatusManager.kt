package sa

import ra.TaskGroup

/**
 * The task group that depends on the signed-in user. It is reset whenever the user is restored or
 * signs in, so its steps run again for that user.
 */
object SyncStatusManager : TaskGroup() {
    val instance: SyncStatusManager
        get() = this
}
