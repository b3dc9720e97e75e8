/*
 * Share sheet for a pack that adds two menu actions, "Report" and "Block", to the base sheet's
 * share targets and forwards taps to the callbacks set on it. Menu taps pass the action key to the
 * MenuActionListener, and share taps pass the target key to the share callback. onShown runs after
 * the base class has set up the view. A callback set to null makes those taps do nothing.
 */
package share

import android.os.Bundle
import android.view.View
import app.share2.ActionItem
import app.share2.ShareSheetFragment
import com.wastickerkit.keyboard.R

/**
 * Share sheet of a pack: share targets plus the Report and Block menu actions.
 */
class ShareSheetDialog : ShareSheetFragment() {

    enum class Type {
        PACK
    }

    /**
     * Told "Report" or "Block".
     */
    fun interface MenuActionListener {
        fun onMenuAction(type: String)
    }

    private var onShown: (() -> Unit)? = null
    private var shareClickAction: ((String) -> Unit)? = null
    private var menuActionListener: MenuActionListener? = null

    /**
     * Run once the sheet's view exists.
     */
    fun setOnShown(action: (() -> Unit)?) {
        onShown = action
    }

    /**
     * Told the short name of the app shared to.
     */
    fun setOnShareClick(action: ((String) -> Unit)?) {
        shareClickAction = action
    }

    fun setOnMenuActionListener(listener: MenuActionListener?) {
        menuActionListener = listener
    }

    /**
     * The first ActionItem argument is the key that onActionClick later passes to the listener.
     */
    override fun actionItems(): List<ActionItem> = listOf(
        ActionItem("Report", R.drawable.ic_menu, getString(R.string.report)),
        ActionItem("Block", R.drawable.ic_close, getString(R.string.share_action_block))
    )

    override fun onActionClick(key: String) {
        menuActionListener?.onMenuAction(key)
    }

    override fun onShareClick(key: String) {
        shareClickAction?.invoke(key)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after the base class has built its view, each time the view is created.
        onShown?.invoke()
    }

    companion object {
        private const val ARG_TYPE = "type"

        fun newInstance(type: Type): ShareSheetDialog {
            return ShareSheetDialog().apply {
                // The type is stored under "type" by its enum name, and PACK is the only value.
                arguments = Bundle().apply { putString(ARG_TYPE, type.name) }
            }
        }
    }
}
