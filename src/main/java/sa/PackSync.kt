/*
 * One app-wide TaskGroup: steps that passed are skipped until reset is called.
 */
package sa

import ra.TaskGroup

object PackSync : TaskGroup()
