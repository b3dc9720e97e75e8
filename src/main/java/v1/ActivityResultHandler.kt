package v1

import android.content.Intent

/**
 * Receives activity results forwarded by a screen, for a sign-in flow started from it.
 */
fun interface ActivityResultHandler {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
