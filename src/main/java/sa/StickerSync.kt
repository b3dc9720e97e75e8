/*
 * An app-wide TaskGroup: reset clears its progress and reruns every step in the background.
 */
package sa

import ra.TaskGroup

object StickerSync : TaskGroup()
