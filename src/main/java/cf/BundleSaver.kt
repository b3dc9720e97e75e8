package cf

import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/** Keeps one Parcelable or Serializable object in a saved-state Bundle. */
object BundleSaver {
    private const val KEY = "bundle_saver_state"

    /** Other kinds of object are not saved. */
    @JvmStatic
    fun save(outState: Bundle, state: Any?) {
        when (state) {
            is Parcelable -> outState.putParcelable(KEY, state)
            is Serializable -> outState.putSerializable(KEY, state)
        }
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun restore(savedState: Bundle?): Any? = savedState?.get(KEY)
}
