/*
 * Base bottom sheet that applies R.style.BottomSheetDialogStyle in onCreate and hands view
 * inflation to subclasses through createBinding. It keeps the result in binding and returns its
 * root as the content view. An optional sticker can be set from outside and read by subclasses.
 */
package bookmark

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import app.collection.Sticker2
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.calrolin.collection.R

abstract class BindingBottomSheet<T> : BottomSheetDialogFragment() {
    /**
     * Null until onCreateView has run.
     */
    protected var binding: T? = null
        private set
    protected var sticker: Sticker2? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = createBinding(inflater, container, savedInstanceState)
        // T must implement ViewBinding, or this cast throws ClassCastException.
        return (binding as ViewBinding).root
    }

    fun setSticker(sticker: Sticker2) {
        this.sticker = sticker
    }

    abstract fun createBinding(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): T
}
