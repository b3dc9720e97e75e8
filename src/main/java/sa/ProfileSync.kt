/*
 * A singleton step group whose runs pick up at the first step not yet passed.
 */
package sa

import ra.TaskGroup

object ProfileSync : TaskGroup()
