/*
 * A shared TaskGroup singleton whose runs resume at the step that last failed.
 */
package sa

import ra.TaskGroup

object ConfigSync : TaskGroup()
