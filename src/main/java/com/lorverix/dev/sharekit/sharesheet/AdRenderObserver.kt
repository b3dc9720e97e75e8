/*
 * Ties a native ad to the share sheet fragment's view lifecycle. On start it preloads and requests
 * the ad for adPos through AdManager. On stop it detaches the listener and destroys the last ad it
 * received. A loaded ad is kept in currentAdWrapper and rendered on the main thread into the
 * adroot container. The dialog's bottom sheet is then pushed down and slid back up by a 600 ms
 * animation, and closing an ad asks AdManager to reload the same placement.
 */
package com.lorverix.dev.sharekit.sharesheet

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import adcallback.StickerLoadCallback
import com.calrolin.common.utils.DpUtils
import com.wastickerkit.keyboard.R
import com.bratelio.sticker.utils.extensions.dpToPx
import com.bratelio.sticker.utils.extensions.lifeSafeLaunch
import db.AppContext
import app.ad.AdInfo
import app.ad.AdWrapper
import app.share2.ShareSheetFragment
import kotlinx.coroutines.Dispatchers
import admanager.AdManager
import placement.AdPlacementUtils
import adrender.AdRenderer
import ads.AdHelper

class AdRenderObserver(
    private val adPos: String,
    private val fragment: ShareSheetFragment
) : DefaultLifecycleObserver {
    private val adListener = AdListener2(adPos) // 统一的广告加载监听器
    /**
     * Holds the most recently loaded ad so onStop can destroy it; it is null before the first load
     * and after stop.
     */
    private var currentAdWrapper: AdWrapper? = null

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        val adInfo = AdPlacementUtils.getAdInfo(adPos)
        AdManager.getInstance().preload(adInfo)
        AdManager.getInstance().loadAd(adInfo, adListener)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        // The listener is removed before the ad is destroyed so no late onAdLoaded can render or
        // store an ad once the view is stopping.
        AdManager.getInstance().removeListener(adListener)
        // 清理广告
        AdHelper.destroyAd(currentAdWrapper)
        currentAdWrapper = null
    }

    inner class AdListener2(private val adPos: String) : StickerLoadCallback() {
        override fun onAdLoaded(adInfo: AdInfo, adWrapper: AdWrapper, isNewest: Boolean) {
            // A newer ad replaces the stored reference; only the one held at onStop is passed to
            // destroyAd.
            currentAdWrapper = adWrapper
            showAd(adWrapper)
        }

        override fun onAdClosed(adWrapper: AdWrapper) {
            val adInfo = AdPlacementUtils.getAdInfo(adPos)
            AdManager.getInstance().reloadAd(adInfo)
        }
    }

    private fun showAd(adWrapper: AdWrapper) {
        fragment.lifeSafeLaunch(Dispatchers.Main) {
            // The ad may arrive after the fragment's view is gone, so rendering is dropped rather
            // than touching a destroyed layout.
            if (fragment.view == null) return@lifeSafeLaunch

            val rootView = fragment.view!!
            val container = rootView.findViewById<FrameLayout>(R.id.adroot) ?: return@lifeSafeLaunch
            val rootAdLayout = rootView.findViewById<View>(R.id.ad_layout)

            val adView = LayoutInflater.from(fragment.context)
                .inflate(R.layout.ads_popup_native_view1, null)

            // 1. 取消可能存在的旧动画
            val oldAnimator = container.tag as? Animator
            // Any Animator kept in the container's tag is cancelled before the views are replaced,
            // so an earlier slide cannot keep moving the sheet.
            oldAnimator?.cancel()

            // 2. 清理容器并渲染广告
            container.removeAllViews()
            AdRenderer.render(fragment.context, container, adView, adWrapper, "sdd1")

            // 3. 获取 BottomSheet，起始位置为半个屏幕高度 + 130dp
            val cardHeight = 130f.dpToPx()
            val screenHeight = DpUtils.getScreenHeight(AppContext.getContext())
            // Example: a 2000 px screen and a card of 390 px give dx = 1000 + 390 = 1390, placing
            // the sheet well below its resting spot.
            val dx = (screenHeight / 2f + cardHeight)

            val sheet = fragment.dialog?.window?.findViewById<View>(R.id.design_bottom_sheet)
            sheet?.translationY = dx

            // 4. 在下一帧启动 BottomSheet 的滑入动画
            container.post {
                slideInSheet(fragment, sheet)
            }

            // 5. 显示广告整体布局
            rootAdLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * Looks up the view and container again because the fragment's view may have been destroyed
     * between posting and running; it then returns without animating.
     */
    private fun slideInSheet(fragment: ShareSheetFragment, sheet: View?) {
        val rootView = fragment.view ?: return
        val container = rootView.findViewById<FrameLayout>(R.id.adroot) ?: return

        val animator = ValueAnimator.ofFloat(0f, 1f)
        // Despite its name, this is the container's height and becomes the sheet's starting offset
        // for the animation.
        val width = container.height // 获取容器高度作为位移参考

        // 绑定动画更新监听器，处理位移逻辑
        animator.addUpdateListener { valueAnimator ->
            updateSlideOffset(sheet, width, valueAnimator)
        }

        animator.addListener(SlideInAnimatorListener(container, sheet, container))

        animator.duration = 600L
        animator.start()
    }

    private fun updateSlideOffset(sheet: View?, width: Int, valueAnimator: ValueAnimator) {
        val progress = valueAnimator.animatedValue as Float
        // The offset shrinks linearly from the container height to zero; with a height of 300 px
        // and progress 0.5 the sheet sits at 150 px.
        sheet?.translationY = (width * 1f - progress * width * 1f)
    }
}
