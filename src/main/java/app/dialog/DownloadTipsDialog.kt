/*
 * Shows a centered, non-cancelable tips dialog whose window spans the screen width minus 25 dp of
 * side padding. The companion builds and shows it. onCreate inflates the layout and routes four
 * buttons through one listener that logs an event and dismisses. The "still" button first runs
 * onStillClick, which callers set on the returned instance.
 */
package app.dialog

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import analytics.Analytics
import dialogs.BaseDialog
import app.ui.binding.ViewDownloadTipsBinding
import com.wastickerkit.keyboard.R
import com.bratelio.sticker.utils.extensions.dpToPx

/**
 * Non-cancelable dialog with download tips; the "still" button runs [onStillClick] before closing.
 */
class DownloadTipsDialog(context: Context, theme: Int) : BaseDialog(context, theme) {

    companion object {
        /**
         * Creates and shows the tips dialog
         */
        @JvmStatic
        fun showDialog(context: Context): DownloadTipsDialog {
            return DownloadTipsDialog(context, R.style.Base_DialogTheme).apply {
                show()
            }
        }
    }
    
    private lateinit var binding: ViewDownloadTipsBinding
    /**
     * Optional callback, invoked only by the still button and before dismissal, so it has to be
     * assigned before the user can tap.
     */
    var onStillClick: (() -> Unit)? = null
    
    init {
        // Runs at construction, before show, so padding and size apply on the first layout. Decor
        // padding plus a MATCH_PARENT width leaves a 25 dp margin on each side.
        window?.let { dialogWindow ->
            val dm = dialogWindow.decorView
            dm?.setPadding(
                dpToPx(25f),
                0, 
                dpToPx(25f), 
                0
            )
            val lp = dialogWindow.attributes
            lp?.width = WindowManager.LayoutParams.MATCH_PARENT
            lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
            dialogWindow.attributes = lp
        }
    }
    
    private fun configureWindow() {
        window?.setGravity(Gravity.CENTER)
        // Back presses and outside touches no longer close it, so the four buttons are the only
        // way out.
        setCancelable(false)
    }

    override fun onCreate() {
        configureWindow()
        val inflater = LayoutInflater.from(context)
        binding = ViewDownloadTipsBinding.bind(inflater.inflate(R.layout.view_download_tips, null)).also {
            contentView = it.root
        }
        val listener: (View) -> Unit = {
            when (it.id) {
                R.id.bg_close,
                R.id.ic_close,
                R.id.sure -> {
                    Analytics.logEvent("DownloadTips_Close")
                    dismiss()
                }
                R.id.still -> {
                    Analytics.logEvent("DownloadTips_Still_Click")
                    onStillClick?.invoke()
                    dismiss()
                }
            }
        }
        binding.bgClose.setOnClickListener(listener)
        binding.icClose.setOnClickListener(listener)
        binding.sure.setOnClickListener(listener)
        binding.still.setOnClickListener(listener)
    }
}
