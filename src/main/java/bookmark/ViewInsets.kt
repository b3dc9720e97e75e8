/*
 * Adds a nullable-View extension that installs a window-insets listener. On each dispatch, the
 * listener marks the view fitsSystemWindows and replaces the insets with a system-bars bottom
 * equal to the IME bottom. A null receiver installs nothing and returns null.
 */
package bookmark

import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

fun View?.applyImeInsets(): Unit? = this?.let { view ->
    ViewCompat.setOnApplyWindowInsetsListener(view) { v: View, insets: WindowInsetsCompat ->
        view.fitsSystemWindows = true

        val imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom

        // only the keyboard height is passed on, as the system bars' bottom inset
        val modifiedInsets =
            WindowInsetsCompat.Builder()
                .setInsets(
                    WindowInsetsCompat.Type.systemBars(),
                    Insets.of(
                        0,
                        0,
                        0,
                        imeBottom,
                    ),
                ).build()
        ViewCompat.onApplyWindowInsets(v, modifiedInsets)
        // Returning the rebuilt insets passes them on to the children.
        modifiedInsets
    }
}
