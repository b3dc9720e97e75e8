/*
 * Routes a loaded ad to one render by asking each entry of a fixed list, in order, whether it
 * accepts the ad, then shows or destroys the ad through that render. Inline, popup and full-screen
 * entry points all end in the five-argument render, and destroy and consume end in release. An
 * Exception thrown inside a render is logged, not rethrown, so the calling screen keeps running.
 * The three private AdMob renders decide by the runtime type of the wrapper's data.
 */
package adrender

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import ad.render.BannerAdRender
import ad.render.InterstitialAdRender
import ad.render.NativeAdRender
import ad.render.NativeBannerAdRender
import ad.render.RewardedAdRender
import admanager.AdManager
import ads.AdHelper
import ads.loader.AdmobAdLoader
import app.ad.AdWrapper
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.wastickerkit.keyboard.R
import logging.Logger
import render.AdRender
import sticker.ads.BannerAdAdapter
import sticker.ads.InterstitialAdAdapter
import sticker.ads.NativeAdAdapter
import sticker.ads.RewardedAdAdapter
import templates.NativeTemplate

/**
 * Puts loaded ads on screen: inline ads (banners, natives) into a container, full-screen ads from
 * an Activity. Each ad goes to the first [AdRender] that accepts it: AdMob ads to the renders
 * below, Meta Audience Network items (FbAdItem) to ad.render, AppLovin MAX ads to sticker.ads.
 */
object AdRenderer {
    private const val TAG = "AD.Renderer"

    /**
     * Order decides the match. find takes the first entry whose canRender is true, so if two
     * renders accepted the same data type, the earlier one would handle it.
     */
    private val renders: List<AdRender> = listOf(
        AdmobBannerRender(),
        AdmobNativeRender(),
        AdmobFullScreenRender(),
        BannerAdRender(),
        NativeAdRender(),
        NativeBannerAdRender(),
        InterstitialAdRender(),
        RewardedAdRender(),
        BannerAdAdapter(),
        NativeAdAdapter(),
        InterstitialAdAdapter(),
        RewardedAdAdapter()
    )

    /**
     * Returns null when no render accepts the ad. render logs that case, and release falls back to
     * AdHelper.destroyAd.
     */
    private fun find(adImpl: AdWrapper): AdRender? = renders.firstOrNull { it.canRender(adImpl) }

    /**
     * container receives a banner or native ad; nativeView is the layout a native ad is bound
     * into (views title, message, icon, cover_layout, btn_stereo). Full-screen ads need only an
     * Activity as context.
     */
    @JvmStatic
    fun render(context: Context?, container: ViewGroup?, nativeView: View?, adImpl: AdWrapper?, id: String?) {
        // A missing context, wrapper or ad payload does nothing and logs nothing, so callers may
        // pass a wrapper that has not loaded yet.
        if (context == null || adImpl == null || adImpl.data == null) {
            return
        }
        val render = find(adImpl)
        if (render == null) {
            Logger.w(TAG, "no render for [$id|${adImpl.adId}] ${adImpl.data?.javaClass?.name}")
            return
        }
        // Errors from the chosen render, such as a failed cast or a view error, are logged here
        // instead of reaching the screen.
        try {
            render.render(context, container, nativeView, adImpl, id)
        } catch (e: Exception) {
            Logger.e(TAG, "render [$id]", e)
        }
    }

    /**
     * Renders a native ad into a popup: nativeView is laid out as the template says, then the ad
     * is rendered as by render(context, container, nativeView, adImpl, pid).
     */
    @JvmStatic
    fun render(context: Context?, container: FrameLayout?, nativeView: View?, adImpl: AdWrapper?, template: NativeTemplate) {
        // Must run before rendering. AdmobNativeRender only fills cover_layout with a MediaView
        // while it is VISIBLE, so a template with isShowMedia false yields a native ad without
        // media.
        nativeView?.findViewById<View>(R.id.cover_layout)?.visibility = if (template.isShowMedia) View.VISIBLE else View.GONE
        // The wrapper's own pid is passed as the placement id. A null adImpl gives a null id, and
        // render then returns early.
        render(context, container, nativeView, adImpl, adImpl?.pid)
    }

    @JvmStatic
    fun renderBanner(context: Context?, container: ViewGroup?, nativeView: View?, adImpl: AdWrapper?, id: String?) =
        render(context, container, nativeView, adImpl, id)

    /** Shows a full-screen ad from the Activity given as context. */
    @JvmStatic
    fun render(context: Context?, adImpl: AdWrapper?, id: String?) = render(context, null, null, adImpl, id)

    /**
     * show and renderFullScreen pass a null container and a null view. AdmobBannerRender and
     * AdmobNativeRender therefore return at once for these calls, and only a render that needs no
     * container can act.
     */
    @JvmStatic
    fun show(context: Context?, adImpl: AdWrapper?, id: String?) = render(context, adImpl, id)

    @JvmStatic
    fun renderFullScreen(context: Context?, adImpl: AdWrapper?, id: String?) = render(context, adImpl, id)

    /** Destroys the ad and drops its placement's cached ad. */
    @JvmStatic
    fun release(adImpl: AdWrapper?) {
        // With no payload there is nothing to destroy, and the placement's cache entry is also
        // left in place.
        if (adImpl == null || adImpl.data == null) {
            return
        }
        val render = find(adImpl)
        // With no matching render, the method returns before removeCache, so the placement's
        // cached ad stays.
        if (render == null) {
            AdHelper.destroyAd(adImpl)
            return
        }
        // A failing destroy is only logged. The cache entry is still removed below.
        try {
            render.destroy(adImpl)
        } catch (e: Exception) {
            Logger.e(TAG, "destroy [${adImpl.pid}]", e)
        }
        // Runs whether destroy succeeded or failed, keyed by the wrapper's pid.
        AdManager.getInstance().removeCache(adImpl.pid)
    }

    /**
     * destroy and consume do exactly what release does.
     */
    @JvmStatic
    fun destroy(adImpl: AdWrapper?) = release(adImpl)

    @JvmStatic
    fun consume(adImpl: AdWrapper?) = release(adImpl)

    /**
     * Android throws if addView gets a view that already has a parent, so a reused view is first
     * taken out of its old one.
     */
    private fun detach(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }

    private fun center(view: View) {
        // Called after addView, so the params are the ones the container built from the
        // WRAP_CONTENT pair. Only these three parent types are centered; any other parent keeps
        // its default placement.
        when (val params = view.layoutParams) {
            is FrameLayout.LayoutParams -> params.gravity = Gravity.CENTER
            is RelativeLayout.LayoutParams -> params.addRule(RelativeLayout.CENTER_IN_PARENT)
            is LinearLayout.LayoutParams -> params.gravity = Gravity.CENTER
        }
    }

    private class AdmobBannerRender : AdRender() {
        override fun render(context: Context, parentLayout: ViewGroup?, adView: View?, adWrapper: AdWrapper, placement: String?) {
            // Without a container there is nowhere to put the banner, so this render does nothing
            // for full-screen calls.
            val container = parentLayout ?: return
            val banner = adWrapper.data as AdView
            // The same AdView may still sit in an earlier container. It is detached before this
            // container is emptied and then added back.
            detach(banner)
            container.removeAllViews()
            container.addView(banner, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            center(banner)
            container.requestLayout()
        }

        override fun destroy(adWrapper: AdWrapper) = (adWrapper.data as AdView).destroy()

        override fun canRender(adWrapper: AdWrapper) = adWrapper.data is AdView
    }

    private class AdmobNativeRender : AdRender() {
        override fun render(context: Context, parentLayout: ViewGroup?, adView: View?, adWrapper: AdWrapper, placement: String?) {
            // Needs both the container and the host layout. The host is the inflated ad layout,
            // which gets moved into a new NativeAdView.
            val container = parentLayout ?: return
            val host = adView ?: return
            val ad = adWrapper.data as NativeAd
            // A fresh NativeAdView is made on every render. The host is detached from any earlier
            // wrapper first so it can be reparented.
            val nativeAdView = NativeAdView(context)
            detach(host)
            nativeAdView.addView(host)
            // Each asset view is optional: a missing id skips that asset. Each view that is found
            // is filled and then registered with the NativeAdView.
            host.findViewById<TextView>(R.id.title)?.let {
                it.text = ad.headline
                nativeAdView.setHeadlineView(it)
            }
            host.findViewById<TextView>(R.id.message)?.let {
                it.text = ad.body
                nativeAdView.setBodyView(it)
            }
            host.findViewById<TextView>(R.id.btn_stereo)?.let {
                it.text = ad.callToAction
                // The button is hidden when the ad has no call to action, but it is still
                // registered.
                it.visibility = if (ad.callToAction.isNullOrEmpty()) View.GONE else View.VISIBLE
                nativeAdView.setCallToActionView(it)
            }
            // The icon uses the drawable first and the URI only when the drawable is null. With
            // neither, the view is hidden and not registered.
            val iconDrawable = ad.icon?.drawable
            val iconUri = ad.icon?.uri
            host.findViewById<ImageView>(R.id.icon)?.let {
                if (iconDrawable == null && iconUri == null) {
                    it.visibility = View.GONE
                } else {
                    // An icon load failure is only logged, and the view is still registered as the
                    // icon.
                    try {
                        if (iconDrawable != null) it.setImageDrawable(iconDrawable) else it.setImageURI(iconUri)
                    } catch (e: Exception) {
                        Logger.warn(TAG, "icon", e)
                    }
                    nativeAdView.setIconView(it)
                }
            }
            // A MediaView is added only to a VISIBLE cover_layout. The new MediaView replaces
            // whatever the layout held before.
            host.findViewById<ViewGroup>(R.id.cover_layout)?.takeIf { it.visibility == View.VISIBLE }?.let {
                val mediaView = MediaView(context)
                it.removeAllViews()
                it.addView(mediaView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                nativeAdView.setMediaView(mediaView)
            }
            // setNativeAd comes after every asset view is registered. Only then is the container
            // emptied and given the new wrapper.
            nativeAdView.setNativeAd(ad)
            container.removeAllViews()
            container.addView(nativeAdView)
        }

        override fun destroy(adWrapper: AdWrapper) = (adWrapper.data as NativeAd).destroy()

        override fun canRender(adWrapper: AdWrapper) = adWrapper.data is NativeAd
    }

    private class AdmobFullScreenRender : AdRender() {
        override fun render(context: Context, parentLayout: ViewGroup?, adView: View?, adWrapper: AdWrapper, placement: String?) {
            // Full-screen ads need a running Activity. A non-Activity context, or a finishing or
            // destroyed Activity, is logged and skipped.
            val activity = context as? Activity
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                Logger.w(TAG, "full-screen ad [$placement] needs a live Activity")
                return
            }
            // The two rewarded types report the earned reward, together with this wrapper, to the
            // AdmobAdLoader's event listener. Interstitial and app-open ads get no reward
            // callback.
            val rewardListener = AdmobAdLoader.getInstance().eventListener
            when (val ad = adWrapper.data) {
                is InterstitialAd -> ad.show(activity)
                is AppOpenAd -> ad.show(activity)
                is RewardedAd -> ad.show(activity) { rewardListener.onRewardEarned(adWrapper, it) }
                is RewardedInterstitialAd -> ad.show(activity) { rewardListener.onRewardEarned(adWrapper, it) }
            }
        }

        /**
         * Does nothing, so release for a full-screen ad only removes its placement's cache entry.
         */
        override fun destroy(adWrapper: AdWrapper) {
        }

        /**
         * Accepts exactly the four types that the when in render handles.
         */
        override fun canRender(adWrapper: AdWrapper): Boolean {
            val ad = adWrapper.data
            return ad is InterstitialAd || ad is AppOpenAd || ad is RewardedAd || ad is RewardedInterstitialAd
        }
    }
}
