/*
 * create sets the card size, and the caller hands over the ad and the three actions through the
 * setters before the fragment is shown. onViewCreated binds the buttons and renders the ad into
 * the adroot frame, with a layout and a template picked by the same flag. onDismiss releases the
 * ad on every way out. All of this lives in plain fields, none of them saved in the Bundle, so a
 * recreated fragment also loses the actions and the card size.
 */
package feed.ads

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import adrender.AdRenderer
import app.ad.AdType
import app.ad.AdWrapper
import com.wastickerkit.keyboard.R
import templates.NativeTemplate

/**
 * Quit popup showing a native ad, as a fragment: close, cancel and ok each dismiss it and then
 * run their action. The small card leaves out the ad's media area. The ad is released when the
 * popup goes away; a popup restored without its ad dismisses itself.
 */
class QuitAdDialogFragment : DialogFragment() {

    private var adWrapper: AdWrapper? = null
    private var isSmallCard = false
    private var onOkClick: (() -> Unit)? = null
    private var onCancelClick: (() -> Unit)? = null
    private var onCloseClick: (() -> Unit)? = null

    fun setAdWrapper(adWrapper: AdWrapper) {
        this.adWrapper = adWrapper
    }

    fun setOnOkClick(action: () -> Unit) {
        onOkClick = action
    }

    fun setOnCancelClick(action: () -> Unit) {
        onCancelClick = action
    }

    fun setOnCloseClick(action: () -> Unit) {
        onCloseClick = action
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Base_DialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dlg_main_ad_popup, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ad = adWrapper
        // Returns before any binding, so a restored popup binds no buttons and renders nothing
        // before it goes.
        if (ad == null) {
            dismissAllowingStateLoss()
            return
        }
        // The ?. lookups skip any button the layout lacks.
        view.findViewById<View>(R.id.ad_popup_close_btn)?.setOnClickListener { onClicked(onCloseClick) }
        view.findViewById<View>(R.id.quit_cancel)?.setOnClickListener { onClicked(onCancelClick) }
        view.findViewById<View>(R.id.quit_ok)?.setOnClickListener { onClicked(onOkClick) }

        // Both the layout and the template follow isSmallCard, so the compact layout is always
        // paired with the compact template and the full layout with the full template.
        val adView = layoutInflater.inflate(
            if (isSmallCard) R.layout.ads_popup_native_view1 else R.layout.ads_popup_native_view, null
        )
        val template = if (isSmallCard) NativeTemplate.compact() else NativeTemplate.full()
        AdRenderer.render(requireContext(), view.findViewById<FrameLayout>(R.id.adroot), adView, ad, template)
        // Only a NATIVE ad hides the badge; a null adInfo compares unequal and shows it.
        view.findViewById<View>(R.id.ad_badge_img)?.visibility =
            if (ad.adInfo?.type == AdType.NATIVE) View.GONE else View.VISIBLE
    }

    private fun onClicked(action: (() -> Unit)?) {
        // Uses the state-loss variant, so a click after the host has saved its state still
        // dismisses instead of throwing.
        dismissAllowingStateLoss()
        action?.invoke()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The reference is cleared after release, so a dismissed fragment no longer holds the ad.
        AdRenderer.release(adWrapper)
        adWrapper = null
    }

    companion object {
        @JvmStatic
        fun create(isSmallCard: Boolean): QuitAdDialogFragment =
            QuitAdDialogFragment().apply { this.isSmallCard = isSmallCard }
    }
}
