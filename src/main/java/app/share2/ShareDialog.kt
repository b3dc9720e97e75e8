package app.share2

import android.os.Bundle
import android.view.View
import com.wastickerkit.keyboard.R

/**
 * Share sheet of a sticker: share targets plus the Download, Collect, Report and Block actions,
 * which go to the listener.
 */
class ShareDialog : ShareSheetFragment() {

    enum class Type {
        STICKER
    }

    /**
     * Told the key of the action the user picked.
     */
    fun interface Listener {
        fun onAction(action: String)
    }

    private var listener: Listener? = null
    private var adRenderAction: (() -> Unit)? = null
    private var onShare: ((String) -> Unit)? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * Told the short name of the app the sticker was shared to.
     */
    fun setOnShareListener(listener: ((String) -> Unit)?) {
        onShare = listener
    }

    /**
     * Run once the sheet's view exists, to set up its ad.
     */
    fun setAdRenderAction(action: (() -> Unit)?) {
        adRenderAction = action
    }

    override fun actionItems(): List<ActionItem> {
        return listOf(
            ActionItem("Download", R.drawable.download_dark, getString(R.string.share_action_download)),
            ActionItem("Collect", R.drawable.icon_pd_sticker_collection, getString(R.string.share_action_collect)),
            ActionItem("Report", R.drawable.ic_menu, getString(R.string.report)),
            ActionItem("Block", R.drawable.ic_close, getString(R.string.share_action_block))
        )
    }

    override fun onActionClick(key: String) {
        listener?.onAction(key)
    }

    override fun onShareClick(key: String) {
        onShare?.invoke(key)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adRenderAction?.invoke()
    }

    companion object {
        private const val ARG_TYPE = "type"

        fun newInstance(type: Type): ShareDialog {
            return ShareDialog().apply {
                arguments = Bundle().apply { putString(ARG_TYPE, type.name) }
            }
        }
    }
}
