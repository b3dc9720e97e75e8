/*
 * Bottom sheet that tells the user where a downloaded sticker or pack went and can open an image
 * viewer. The companion stores is_pack and portal as arguments, logs an open event and shows the
 * sheet. onCreateView reads the arguments back to pick the title and wire the buttons, and onStart
 * sizes the sheet to its content. The portal string also tags the gallery event.
 */
package app.dialog

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager
import analytics.Analytics
import events.EventBus
import events.EventMessage
import logging.Logger
import app.ui.binding.FragmentFindDownloadBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.wastickerkit.keyboard.R

/**
 * Bottom sheet dialog explaining where to find downloaded stickers/pack and allowing to open Gallery.
 */
class FindDownloadDialogFragment : BottomSheetDialogFragment() {

    private lateinit var binding: FragmentFindDownloadBinding
    private var portal: String? = null

    override fun getTheme(): Int = R.style.AppBottomSheetDialogTheme

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentFindDownloadBinding.inflate(inflater)
        // Missing arguments fall back to false, which selects the single-sticker title.
        val isPack = arguments?.getBoolean("is_pack") ?: false
        portal = arguments?.getString("portal")
        val titleRes = if (isPack) R.string.find_download else R.string.find_download_sticker
        val title = resources.getString(titleRes)
        
        binding.title.text = title
        val listener: (View) -> Unit = {
            when (it.id) {
                R.id.bg_close, R.id.ic_close -> {
                    dismissAllowingStateLoss()
                }
                R.id.open -> {
                    openGallery()
                }
            }
        }
        binding.bgClose.setOnClickListener(listener)
        binding.icClose.setOnClickListener(listener)
        binding.open.setOnClickListener(listener)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Sizing failures are logged rather than crashing the fragment's start.
        try {
            val dialog = dialog
            if (dialog is BottomSheetDialog) {
                val bottomSheet =
                    dialog.delegate.findViewById<View>(R.id.design_bottom_sheet)
                val layoutParams = bottomSheet?.layoutParams
                // Letting the sheet container wrap its content keeps it no taller than the layout.
                layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                val contentView = view
                // Posted so that measuredHeight is read after the next layout pass; reading it
                // here could still give zero.
                contentView?.post { setBottomSheetHeight(contentView) }
            }
        } catch (e: Exception) {
            Logger.logError("FindDownloadDialogFragment", e)
        }
    }

    /**
     * Makes the peek height the full content height, so a 480 px tall content gets a 480 px peek
     * and the collapsed sheet already shows everything. The casts require the parent to be the
     * sheet inside a CoordinatorLayout with a BottomSheetBehavior.
     */
    private fun setBottomSheetHeight(contentView: View) {
        val bottomSheet = contentView.parent as View
        val params = bottomSheet.layoutParams as CoordinatorLayout.LayoutParams
        val behavior =
            params.behavior as BottomSheetBehavior<*>
        behavior.setPeekHeight(contentView.measuredHeight)
    }

    /**
     * A null portal is logged as an empty string.
     */
    private fun openGallery() {
        Analytics.logEventWithParams(
            "HowfindDlg_Gallery", mapOf(
                "portal" to (portal ?: ""),
            )
        )
        try {
            val intent = Intent()
            intent.setAction(Intent.ACTION_VIEW)
            intent.setType("image/*")
            // NEW_TASK lets the viewer start in its own task; if no app handles an image view
            // intent, the exception is logged.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            EventBus.getDefault()
                .post(EventMessage(900, "open_gallery"))
            startActivity(intent)
        } catch (e: Exception) {
            Logger.logError("FindDownloadDialogFragment", e)
        }
        // Outside the try, so the sheet closes whether or not the viewer started.
        dismissAllowingStateLoss()
    }

    companion object {
        fun show(fragmentManager: FragmentManager, isPack: Boolean, portal: String) {
            val dialog = FindDownloadDialogFragment()
            val bundle = Bundle().apply {
                putBoolean("is_pack", isPack)
                putString("portal", portal)
            }
            dialog.arguments = bundle
            Analytics.logEventWithParams("HowfindDlg_Open", mapOf("portal" to portal))
            dialog.show(fragmentManager, "FindDownloadDialogFragment")
        }
    }
}
