/*
 * Shows a quit-time ad on the main screen, either as an ExitDialog or, for native ads requested
 * through showQuitAd, as a QuitAdDialogFragment. Both showQuitAd and preloadQuitAd obtain an ad
 * from AdManager, register the shared listener for that ad info and pass the ad to tryShowQuitAd.
 * tryShowQuitAd checks the activity state and whether a quit view is already up. Ads that finish
 * loading later arrive through the listener, which renders interstitials directly and sends other
 * ads down the same path. The quitDialog and quitFragment fields are the shared state that keeps
 * at most one quit view on screen.
 */
package app.calronia

import android.content.DialogInterface
import android.view.View
import app.ad.AdInfo
import app.ad.AdType
import app.ad.AdWrapper
import app.deeplink.BaseStickerActivity
import app.helpers.PageChangeAd
import app.sticker.ViewUtils
import adcallback.StickerLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import app.sticker.ThreadUtils
import com.wastickerkit.keyboard.R
import com.bratelio.sticker.moudle.main.StyleActivity
import feed.ads.ExitDialog
import feed.ads.QuitAdDialogFragment
import admanager.AdManager
import placement.AdPlacementUtils
import analytics.Analytics
import adrender.AdRenderer
import adconfig.AdShowGate
import ads.AdHelper
import preload.PreloadHelper

/**
 * 管理 Main 退出广告展示、事件回调与生命周期的控制器。
 */
class QuitAdController(activity: BaseStickerActivity?) {

    /**
     * Only this class can set it, and release sets it to null; after that, finishing the activity
     * and opening search do nothing.
     */
    var activity: BaseStickerActivity? = activity
        private set

    /**
     * Non-null while a quit dialog is up; tryShowQuitAd and preloadQuitAd refuse to show another
     * view while this or quitFragment is set.
     */
    private var quitDialog: ExitDialog? = null
    private var quitFragment: QuitAdDialogFragment? = null

    private val adListener: StickerLoadCallback = object : StickerLoadCallback() {
        override fun onAdLoaded(adInfo: AdInfo, adWrapper: AdWrapper, forceRefresh: Boolean) {
            // Load callbacks are moved to the main thread before any view is touched; a
            // non-interstitial ad goes through the normal checks with preShow false.
            ThreadUtils.runOnMainThread {
                if (AdHelper.isInterstitial(adWrapper)) {
                    AdRenderer.render(
                            activity,
                            null,
                            null,
                            adWrapper,
                            AdPlacementUtils.getMainPlacement()
                    )
                } else {
                    tryShowQuitAd(adWrapper, false)
                }
            }
        }

        override fun onAdClosed(adWrapper: AdWrapper) {
            // The dialog reference is cleared by its dismiss listener, while the fragment
            // reference is cleared here.
            quitDialog?.takeIf { it.isShowing }?.dismiss()
            quitFragment?.takeIf { it.dialog?.isShowing == true }?.let {
                it.dismiss()
                quitFragment = null
            }
        }

        override fun onAdShown(adWrapper: AdWrapper) {
            // After an ad has been shown, the main placement is prepared again and the preload
            // placement is preloaded, so a later request can find an ad.
            AdManager.getInstance().prepareAdInfo(AdPlacementUtils.getAdInfo(AdPlacementUtils.getMainPlacement()))
            AdShowGate.preloadAd(AdPlacementUtils.getPreloadPlacement())
        }
    }

    init {
        AdManager.getInstance().initialize()
        PageChangeAd.reset()
    }

    /** 释放 Activity 引用并移除监听 */
    fun release() {
        activity = null
        AdManager.getInstance().removeListener(adListener)
    }

    fun dismissQuitViews() {
        quitDialog?.dismiss()
        quitFragment?.dismiss()
        quitFragment = null
    }

    /** 尝试展示退出广告，返回是否成功触发展示流程 */
    fun showQuitAd(): Boolean {
        Analytics.logEvent("Main_Quit_Ad_PreShow")
        val adInfo = AdPlacementUtils.getAdInfo(AdPlacementUtils.getQuitPlacement())
        AdManager.getInstance().requestPreload(adInfo) // 预加载
        // When no ad is ready this returns false without registering the listener, though the quit
        // placement was still asked to preload.
        val adWrapper = AdManager.getInstance().obtainAd(adInfo, true) ?: return false
        AdManager.getInstance().addListener(adInfo, adListener)
        return tryShowQuitAd(adWrapper, true)
    }

    /** 预加载退出广告，符合策略时自动展示 */
    fun preloadQuitAd() {
        if (quitDialog != null || quitFragment != null) return
        // With the show gate off, preloading is handed to PreloadHelper and nothing is shown.
        if (!AdShowGate.isEnabled()) {
            PreloadHelper.preloadQuitAd(activity, false)
            return
        }
        val adInfo = AdPlacementUtils.getAdInfo(AdPlacementUtils.getMainPlacement())
        AdManager.getInstance().prepareAdInfo(adInfo)
        val adWrapper = AdManager.getInstance().obtainAd(adInfo, false)
        if (adWrapper != null) {
            AdManager.getInstance().addListener(adInfo, adListener)
            tryShowQuitAd(adWrapper, false)
        }
    }

    /**
     * @param preShow 为 true 时由 showQuitAd() 触发：原生广告以弹窗 Fragment 展示，并上报展示事件。
     */
    private fun tryShowQuitAd(adWrapper: AdWrapper, preShow: Boolean): Boolean {
        if (ViewUtils.isActivityDead(activity)) return false
        if (activity?.isPageResumed == false) return false
        if (quitDialog != null || quitFragment != null) return false

        adWrapper.data?.let { (it as? NativeAd)?.adChoicesInfo }
        // Only the showQuitAd path with a native ad uses the fragment; every other case, including
        // native ads that were preloaded or loaded later, uses ExitDialog.
        if (preShow && adWrapper.adInfo.type == AdType.NATIVE) {
            showQuitFragment(adWrapper)
        } else {
            showQuitDialog(preShow, adWrapper)
        }
        if (preShow) {
            Analytics.logEvent("Main_Quit_Ad_Showed")
        }
        return true
    }

    private fun showQuitDialog(preShow: Boolean, adWrapper: AdWrapper) {
        quitDialog = ExitDialog(activity, preShow).apply {
            setNativeAd(adWrapper)
            // Back presses do not cancel the dialog, so the user has to pick one of its actions.
            setCancelable(false)
            setOkListener { onQuitConfirmed(it) }
            setCancelListener { onQuitSearchClicked(it) }
            setOnDismissListener { onQuitDialogDismissed(it) }
            show()
        }
    }

    private fun onQuitConfirmed(view: View) {
        Analytics.logEvent("Main_Quit_OK")
        activity?.finish()
    }

    private fun onQuitSearchClicked(view: View) {
        // The event is logged at once, but search opens 300 ms later; the delayed call reads
        // activity again, so it does nothing if release ran in between.
        ThreadUtils.runOnMainThreadDelayed({ openSearchFromQuit() }, 300)
        Analytics.logEvent("Main_Quit_Search")
    }

    private fun openSearchFromQuit() {
        if (activity is StyleActivity) {
            (activity as StyleActivity).showTab(R.id.search_content, null, "Quit")
        }
    }

    private fun showQuitFragment(adWrapper: AdWrapper) {
        // This flag picks the small card layout; create may return null, which leaves quitFragment
        // null.
        val isSmallCard = AdPlacementUtils.isQuitFragmentEnabled()
        quitFragment = QuitAdDialogFragment.create(isSmallCard)?.also { fragment ->
            fragment.setAdWrapper(adWrapper)
            fragment.setOnOkClick {
                Analytics.logEvent("Main_Quit_OK")
                // OK finishes the activity without clearing quitFragment.
                activity?.finish()
            }
            fragment.setOnCancelClick {
                quitFragment = null
                Analytics.logEvent("Main_Quit_Cancel")
            }
            // A close or cancel click clears the fragment reference. While it is set, no other
            // quit view can be shown.
            fragment.setOnCloseClick { quitFragment = null }
            fragment.show(activity!!.supportFragmentManager, "main_quit_dlg")
        }
    }

    private fun onQuitDialogDismissed(di: DialogInterface) {
        // Clearing this lets the next tryShowQuitAd or preloadQuitAd call show a new view.
        quitDialog = null
    }
}
