package com.bratelio.sticker.moudle.stickers.detail.vm

import android.app.Activity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import adcallback.StickerLoadCallback
import admanager.AdManager
import adrender.AdRenderer
import app.ad.AdInfo
import app.ad.AdWrapper
import placement.AdPlacementUtils

/**
 * Unlocks the download without watermark with the reward video of the preview placement.
 * [requestUnlock] hands the loaded ad to the adRequest observer, which shows it through
 * [requestAd]; once the reward is earned and the ad is closed, the unlock listener runs.
 * The adCount observer gets the number of rewards earned so far after each reward. The unlock
 * lasts as long as this view model.
 */
class NoWaterAdViewModel : ViewModel(), DefaultLifecycleObserver {
    private var pageHash = 0
    private var unlocked = false
    private var rewarded = false
    private var waitingForAd = false
    private var showingAd = false
    private var rewardCount = 0
    private var onUnlockListener: (() -> Unit)? = null
    private var adRequestObserver: ((AdWrapper) -> Unit)? = null
    private var adCountObserver: ((Int) -> Unit)? = null
    private var adDismissObserver: (() -> Unit)? = null

    private val placement: String get() = AdPlacementUtils.getPreviewPlacement()

    private val adCallback = object : StickerLoadCallback() {
        override fun onAdLoaded(adInfo: AdInfo?, adWrapper: AdWrapper?, fromCache: Boolean) {
            if (waitingForAd && adWrapper != null) {
                waitingForAd = false
                adRequestObserver?.invoke(adWrapper)
            }
        }

        override fun onAdEvent(adWrapper: AdWrapper?, event: Int, extras: MutableMap<String, Any>?) {
            if (event == 1) {
                rewarded = true
                rewardCount++
                adCountObserver?.invoke(rewardCount)
            }
        }

        override fun onAdClosed(adWrapper: AdWrapper?) {
            showingAd = false
            AdRenderer.release(adWrapper)
            adDismissObserver?.invoke()
            if (rewarded && !unlocked) {
                unlocked = true
                onUnlockListener?.invoke()
            }
        }
    }

    fun init(pageHash: Int) = setPageHash(pageHash)

    fun setPageHash(pageHash: Int) {
        this.pageHash = pageHash
    }

    fun isUnlocked(): Boolean = unlocked

    /** False while the reward video is being fetched or shown. */
    fun canShowDialog(): Boolean = !waitingForAd && !showingAd

    fun setOnUnlockListener(listener: () -> Unit) {
        onUnlockListener = listener
    }

    fun observeAdRequest(observer: (AdWrapper) -> Unit) {
        adRequestObserver = observer
    }

    fun observeAdCount(observer: (Int) -> Unit) {
        adCountObserver = observer
    }

    fun observeAdDismiss(observer: () -> Unit) {
        adDismissObserver = observer
    }

    fun requestUnlock() {
        if (unlocked) {
            onUnlockListener?.invoke()
            return
        }
        val info = AdPlacementUtils.getAdInfo(placement)
        rewarded = false
        waitingForAd = true
        AdManager.getInstance().addListener(info, adCallback)
        val cached = AdManager.getInstance().getAd(info, true)
        if (cached != null) {
            adCallback.onAdLoaded(info, cached, true)
        } else {
            AdManager.getInstance().loadAd(info, adCallback)
        }
    }

    /** Shows the reward video in the activity. */
    fun requestAd(activity: Activity, adWrapper: AdWrapper) {
        showingAd = true
        AdRenderer.render(activity, adWrapper, placement)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        AdManager.getInstance().removeListener(adCallback)
        waitingForAd = false
    }

    override fun onCleared() {
        AdManager.getInstance().removeListener(adCallback)
    }
}
