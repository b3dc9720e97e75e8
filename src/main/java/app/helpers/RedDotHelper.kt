/*
 * Marks two fixed red-dot keys in the shared KeyValueStore instance, one key per method.
 */
package app.helpers

import storage.KeyValueStore

object RedDotHelper {

    fun markNavMineRedDot() { KeyValueStore.getInstance().markRedDot("nav_mine_red_dot") }
    fun markTabMineRedDot() { KeyValueStore.getInstance().markRedDot("tab_mine_red_dot") }
}
