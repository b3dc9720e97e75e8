/*
 * Shows short toasts with the bookmark failure or success message through the application context;
 * CollectionSelectDialog uses the success one after a completed choice.
 */
package bookmark

import android.widget.Toast
import com.calrolin.collection.R
import db.AppContext

object BookmarkToasts {
    fun showErrorToast() {
        Toast.makeText(AppContext.getContext(), AppContext.getContext().getString(R.string.bookmark_add_failed), Toast.LENGTH_SHORT).show()
    }

    fun showSuccessToast() {
        Toast.makeText(AppContext.getContext(), AppContext.getContext().getString(R.string.bookmark_add_success), Toast.LENGTH_SHORT).show()
    }
}
