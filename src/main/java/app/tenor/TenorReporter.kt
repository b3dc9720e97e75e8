/*
 * Writes the given id to the key-value store under the fixed key tenor_report_ids.
 */
package app.tenor

import storage.KeyValueStore

object TenorReporter {

    fun reportTenorIds(tenorId: String) {
        KeyValueStore.instance().put("tenor_report_ids", tenorId)
    }

}
