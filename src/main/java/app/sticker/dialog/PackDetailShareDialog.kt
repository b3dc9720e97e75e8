/*
 * Dialog fragment that fills its header from the local StickerPack given to setPackInfo, falling
 * back to the OnlineStickerPack fields, and routes each share button to ShareHelper.sharePack.
 * Only the link and style travel in the arguments written by newInstance. The packs, tray uri and
 * fileProvider are plain properties the caller sets before showing, so they are lost on
 * recreation. Image targets run the provider on the IO dispatcher within lifecycleScope and
 * dismiss only once a file exists. Text targets share and dismiss at once.
 */
package app.sticker.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.helpers.ShareHelper
import app.sticker.ToastUtils
import app.ui.binding.PackDetailShareDialogBinding
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.pojo.StickerPack
import com.wastickerkit.keyboard.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger

/**
 * Share dialog of the pack detail page: the pack's preview, name, author and sticker count, share
 * buttons (WhatsApp, Instagram story, Instagram, Facebook, other apps), copy link and the short id.
 * The Instagram targets share the pack image the file provider builds.
 */
class PackDetailShareDialog : DialogFragment() {

    enum class PackDetailStyle { HD }

    /** Builds the pack image for the Instagram targets; called off the main thread. */
    var fileProvider: (() -> File?)? = null
    /**
     * Also supplies the short id, and the title, author, count and preview whenever no local pack
     * was set.
     */
    var onlinePack: OnlineStickerPack? = null

    /**
     * localPack and trayUri come from setPackInfo and take precedence over the online pack's
     * fields.
     */
    private var localPack: StickerPack? = null
    private var trayUri: Uri? = null
    private var binding: PackDetailShareDialogBinding? = null

    /**
     * Read from the arguments on each use. It is empty when newInstance got a null link, and copy
     * ignores an empty link.
     */
    private val link: String
        get() = arguments?.getString(ARG_LINK).orEmpty()

    private val shortId: String
        get() = onlinePack?.shortId.orEmpty()

    fun setPackInfo(pack: StickerPack?, trayUri: Uri?) {
        this.localPack = pack
        this.trayUri = trayUri
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The pack and the file provider are not kept across recreation.
        if (savedInstanceState != null && onlinePack == null) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b = PackDetailShareDialogBinding.inflate(inflater, container, false)
        binding = b
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = binding ?: return
        val pack = localPack
        val online = onlinePack
        // A local pack with a null name or publisher falls back to the online pack's value, then
        // to an empty string.
        b.title.text = pack?.name ?: online?.name.orEmpty()
        b.author.text = pack?.publisher ?: online?.authorInfo?.name.orEmpty()
        // A local pack with 12 stickers shows 12. With no local pack and an online pack whose
        // sticker list is null, the count shows 0.
        val count = pack?.stickers?.size ?: online?.stickers?.size ?: 0
        b.stickerCount.text = getString(R.string.style_sticker_count, count.toString())
        // The online tray file string is parsed as a uri. With neither source, the preview keeps
        // its layout default.
        val preview = trayUri ?: online?.trayImageFile?.let { Uri.parse(it) }
        if (preview != null) {
            b.preview.setImageURI(preview)
        }

        // Only the two Instagram targets pass true and need the provider's file. The others share
        // just the link and short id.
        b.waBtn.setOnClickListener { share(ShareHelper.shareWhatsAppId, false) }
        b.insStoryBtn.setOnClickListener { share(ShareHelper.shareInsStoryId, true) }
        b.insBtn.setOnClickListener { share(ShareHelper.shareInsId, true) }
        b.fbBtn.setOnClickListener { share(ShareHelper.shareFacebookId, false) }
        b.moreBtn.setOnClickListener { share(ShareHelper.shareOtherId, false) }
        b.copyLinkBtn.setOnClickListener { copy(link) }

        if (shortId.isEmpty()) {
            b.shortIdBtn.visibility = View.GONE
        } else {
            b.shortIdTv.text = shortId
            b.shortIdBtn.setOnClickListener { copy(shortId) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun share(shareType: Int, withImage: Boolean) {
        // Uses the hosting activity, so a click after the fragment is detached does nothing.
        val context = activity ?: return
        // Link and short id are captured before the coroutine starts, so the share uses the values
        // from the moment of the click.
        val link = link
        val shortId = shortId
        if (!withImage) {
            ShareHelper.sharePack(context, shareType, null, link, shortId)
            dismissAllowingStateLoss()
            return
        }
        // Without a provider the Instagram buttons do nothing and the dialog stays open.
        val provider = fileProvider ?: return
        // lifecycleScope cancels the job if the fragment is destroyed while the file is being
        // built, so no share starts afterwards.
        lifecycleScope.launch {
            val file = withContext(Dispatchers.IO) {
                try {
                    provider()
                } catch (e: Exception) {
                    Logger.error(TAG, e)
                    null
                }
            }
            // On failure the dialog stays open, so the user can try again or pick another target.
            if (file == null) {
                ToastUtils.showShort(context, "Share failed")
                return@launch
            }
            ShareHelper.sharePack(context, shareType, file, link, shortId)
            dismissAllowingStateLoss()
        }
    }

    private fun copy(text: String) {
        if (text.isEmpty()) return
        val context = context ?: return
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText("sticker pack", text))
        ToastUtils.showShort(context, "Copied")
    }

    companion object {
        private const val TAG = "PackDetailShare"
        private const val ARG_STYLE = "style"
        private const val ARG_LINK = "link"

        /**
         * JvmStatic lets Java callers write PackDetailShareDialog.newInstance without going
         * through Companion.
         */
        @JvmStatic
        fun newInstance(style: PackDetailStyle, link: String?): PackDetailShareDialog {
            return PackDetailShareDialog().apply {
                arguments = bundleOf(ARG_STYLE to style.name, ARG_LINK to link)
            }
        }
    }
}
