/*
 * Passes every result tag from the device-info sync to the owning sheet's listener, which it looks
 * up at call time.
 */
package app.deeplink

import qf.StateResultListener

class ResultCallback(
    private val thisOwner: LoginBottomSheet,
) : StateResultListener {
    override fun onResult(
        resultTag: String,
    ) {
        thisOwner.getLoginListener()?.onPath(resultTag)
    }

}
