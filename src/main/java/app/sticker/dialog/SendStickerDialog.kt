/*
 * A bottom-sheet dialog that shows a horizontal sticker preview list and a native ad. The fragment
 * tag picks both the analytics prefix and the ad placement. An ad is requested in onStart and the
 * listener is unregistered in onStop; when an ad loads, showAd renders it into adRoot and slides
 * the sheet up. The content starts one screen width to the right and slides in after a random
 * delay while the loading view slides out. The caller sets file or uri before the view is created;
 * the adapter resolves the file from uri later if it is still null.
 */
package app.sticker.dialog

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.ad.AdInfo
import app.ad.AdWrapper
import base.BaseBottomSheetDialogFragment
import app.share5.CommonShareData
import app.sticker.ImageLoader
import app.ui.binding.SendStickerDialogBinding
import adcallback.StickerLoadCallback
import com.calrolin.common.utils.DpUtils
import com.wastickerkit.keyboard.R
import com.bratelio.sticker.utils.extensions.dpToPx
import com.bratelio.sticker.utils.extensions.lifeSafeLaunch
import db.AppContext
import java.io.File
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import preview.PreviewAdapter
import admanager.AdManager
import shareimage.ShareImageData
import analytics.Analytics
import placement.AdPlacementUtils
import adrender.AdRenderer
import logging.Logger

class SendStickerDialog : BaseBottomSheetDialogFragment() {
    /**
     * Lazy, so the tag is read on first use, after the fragment has been shown with its tag.
     */
    private val logPrefix by lazy {
        if (tag == "spd_send_queue") "StickerPreview" else "ZalteLin"
    }
    private val adapter by lazy {
        PreviewAdapter().apply {
            setTag(this@SendStickerDialog.tag)
            // Resolves the file from the uri on first request, then hands out the share data
            setListener {
                // Resolution runs only while file is null, so a file that has been found is not
                // looked up again on later requests.
                if (file == null) {
                    file = resolveUriFile() ?: file
                    // The resolved file is written into the share data, so the value returned
                    // below carries it.
                    shareData?.shareImgData?.file = file
                }
                shareData
            }
        }
    }

    /**
     * Read in onViewCreated, so it must be set before the view is created to reach the share data
     * directly.
     */
    var file: File? = null
    var uri: Uri? = null

    private var binding: SendStickerDialogBinding? = null
    /**
     * Uses the same tag rule as logPrefix.
     */
    private val adPlacementId by lazy {
        if (tag == "spd_send_queue") "spd1" else "sdd1"
    }
    private val screenWidth by lazy { DpUtils.screenWidth(context).toFloat() }

    /**
     * Kept as a field so the exact instance passed to loadAd can be unregistered in onStop.
     */
    private val adListener = object : StickerLoadCallback() {
        override fun onAdLoaded(adInfo: AdInfo, adWrapper: AdWrapper, fromCache: Boolean) {
            showAd(adWrapper)
        }

        override fun onAdClicked(adWrapper: AdWrapper) {
            AdManager.getInstance().onClickAd(AdPlacementUtils.toAdInfo(adPlacementId))
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = SendStickerDialogBinding.inflate(inflater, container, false)
        // Parks the content off screen to the right until playSlideAnimation moves it back to 0.
        binding?.content?.translationX = screenWidth
        Analytics.logEvent("${logPrefix}_SendDlg_Show")
        return binding?.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        Analytics.logEvent("${logPrefix}_SendDlg_Close")
    }

    override fun onStart() {
        super.onStart()
        AdManager.getInstance().loadAd(
            AdPlacementUtils.toAdInfo(adPlacementId),
            adListener
        )
    }

    override fun onStop() {
        super.onStop()
        AdManager.getInstance().unregister(adListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Captures file as it is now; if it is null, the adapter listener fills it in from uri
        // when share data is first requested.
        val shareImageData = ShareImageData(true, file = file)
        val commonShareData = CommonShareData(
            shareImgData = shareImageData,
            activityRef = WeakReference(requireActivity())
        )
        adapter.setShareData(commonShareData)
        binding?.apply {
            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = adapter
            closeIcon.setOnClickListener {
                dismissAllowingStateLoss()
            }
        }
        lifecycleScope.launch(Dispatchers.Main) {
            val timeRange = 500..1000
            // For example, a pick of 742 waits 742 ms before the slide starts.
            delay(timeRange.random().toLong())
            playSlideAnimation()
        }
    }

    /**
     * Both views move at the same time over 500 ms: loading goes left by one screen width and
     * content returns to 0.
     */
    private fun playSlideAnimation() {
        Logger.log("SendStickerDialog", "perform anim")
        binding?.apply {
            loading.animate()
                .translationX(-screenWidth) // 滑出屏幕左侧
                .setDuration(500)
                .start()
            content.animate()
                .translationX(0f) // 滑入原始位置
                .setDuration(500)
                .start()
        }
    }

    private fun resolveUriFile(): File? {
        // A null uri passes null through to ImageLoader.fileFrom.
        return ImageLoader.fileFrom(uri?.toString())
    }

    private fun showAd(adWrapper: AdWrapper) {
        this.lifeSafeLaunch(Dispatchers.Main) {
            // Returns without effect if the view was destroyed before the ad arrived.
            val binding = binding ?: return@lifeSafeLaunch
            val inflater = LayoutInflater.from(context)
            val nativeADView = inflater.inflate(R.layout.ads_popup_native_view1, null)

            (binding.adRoot.tag as? Animator)?.cancel()
            binding.adRoot.removeAllViews()

            AdRenderer.render(
                context,
                binding.adRoot,
                nativeADView,
                adWrapper,
                adPlacementId
            )
            val screenWidthPx = DpUtils.screenWidth(AppContext.context())
            // Pushes the sheet down before the ad is laid out. For example, 1080 px width gives
            // 540 px plus 130 dp converted to px.
            val translateY = screenWidthPx / 2f + 130f.dpToPx()
            val bottomSheet = dialog?.window?.findViewById<View>(R.id.design_bottom_sheet)
            bottomSheet?.translationY = translateY
            // Posted so adRoot has been measured and its height is known.
            binding.adRoot.post {
                val binding = this@SendStickerDialog.binding ?: return@post
                val animator = ValueAnimator.ofFloat(0f, 1f)
                val height = binding.adRoot.height
                val bottomSheet = dialog?.window?.findViewById<View>(R.id.design_bottom_sheet)
                animator.addUpdateListener { animation ->
                    val progress = animation.animatedValue as Float
                    // Goes from height down to 0; with height 600, progress 0.5 gives 300.
                    bottomSheet?.translationY = height - progress * height
                }
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(p0: Animator) {
                        // Clears the tag so a later showAd does not cancel a finished animator,
                        // and settles the sheet at 0.
                        binding.adRoot.tag = null
                        bottomSheet?.translationY = 0f
                    }

                    override fun onAnimationCancel(p0: Animator) {
                    }

                    override fun onAnimationRepeat(p0: Animator) {
                    }

                    override fun onAnimationStart(p0: Animator) {
                        // Stores the running animator where the next showAd can find and cancel
                        // it.
                        binding.adRoot.tag = p0
                    }

                })
                animator.duration = 600L
                animator.start()
            }
            // Set right away, before the posted animation runs.
            binding.adLayout.visibility = View.VISIBLE
        }
    }

}
