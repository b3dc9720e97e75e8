/*
 * Watches the whole process's foreground and background moves and every activity's lifecycle to
 * decide when to show an app-open ad on return, when to post the tool notification, and when
 * pending content and deep links may open. Activity callbacks and event-bus messages set the
 * atomic flags, which the process-level onStart and onStop then read and reset. The constructor
 * registers the activity callbacks itself, onCreate subscribes to the event bus and onDestroy
 * drops that subscription. The "PRE_IS_FN_ACTIVITY" entry in AppContext records whether the last
 * created or stopped activity was an ad or FlashActivity, and isFromFlashActivity reads it back.
 */
package com.bratelio.sticker;

import app.sticker.ImageLoader;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import events.EventBus;
import events.EventMessage;
import events.EventObserver;

import com.google.android.gms.ads.AdActivity;
import com.bratelio.sticker.moudle.flash.FlashActivity;

import db.AppContext;

import app.ad.AdInfo;
import app.ad.AdWrapper;

import notification.NotificationTools;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import app.helpers.PackNotiHelper;
import app.helpers.PageChangeAd;

import pc.ActivityTracker;
import admanager.AdManager;

import keyboard.setup.InputMethodSettingsHelper;

import placement.AdPlacementUtils;
import qc.LastIntentState;

import ta.AnalyticsClient;

import app.fenmenix.FenmeNixHelper;

import app.deeplink.ContentOpener;
import app.deeplink.DeepLinkRouter;

import logging.Logger;

public class AppLifecycleObserver
		implements
		LifecycleObserver,
		Application.ActivityLifecycleCallbacks {

	/**
	 * Wall-clock time of the last process stop; it stays zero until the first onStop.
	 */
	private long stopTimeMillis = 0;
	private final Application application;
	/**
	 * Public and static so other code can read it; true from a process pause until the next
	 * process start.
	 */
	public static boolean isPaused = false;
	/**
	 * Set by event codes 900 and 901 and by closeAdActivity; onStart consumes it, so each request
	 * suppresses one open-ad check.
	 */
	private final AtomicBoolean skipNextOpenAd = new AtomicBoolean(false);
	/**
	 * True from the resume of a Google AdActivity until that activity is destroyed or the process
	 * stops.
	 */
	private final AtomicBoolean adActivityShowing = new AtomicBoolean(false);
	/**
	 * Set by event code 90000; onStop consumes it to skip the tool notification once.
	 */
	private final AtomicBoolean fullScreenAdShown = new AtomicBoolean(false);
	/**
	 * Tracks whether the most recently created activity is FlashActivity.
	 */
	private final AtomicBoolean flashActivityActive = new AtomicBoolean(false);
	private CompositeDisposable subscription;

	public AppLifecycleObserver(Application application) {
		this.application = application;
		application.registerActivityLifecycleCallbacks(this);
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
	public void onCreate() {
		PageChangeAd.reset();
		subscribeEvents();
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onStart() {
		isPaused = false;
		// The presence of "open_ad_opened" means an open ad was shown before the app went to the
		// background; the key is removed after logging so the close events are logged once per
		// shown ad.
		boolean packOpen = AppContext.get("open_ad_opened") != null;
		if (packOpen) {
			AnalyticsClient.logEvent(
					application,
					"AD_OpenAd_Return"
			);
			HashMap<String, String> props = new HashMap<>();
			props.put("portal", "return");
			AnalyticsClient.logEventWithParams(
					application,
					"AD_OpenAd_Close",
					props
			);
			AppContext.remove("open_ad_opened");
		}
		if (InputMethodSettingsHelper.INSTANCE.isKeyboardEnabled(application)) {
			NotificationTools.INSTANCE.dismissGuide(application);
		}
		// Before any onStop, stopTimeMillis is 0 and pauseTime is the whole current epoch time, so
		// the background-duration check passes on the first start.
		long pauseTime = System.currentTimeMillis() - stopTimeMillis;
		Logger.info("AppLifecycle", "onStart: is add init finished => " + AdManager.isAdInitFinished()
				+ "; pauseTime=" + pauseTime);
		// Order matters: skipNextOpenAd is read, and so cleared, only when no ad activity is
		// showing; if one is, the skip request survives to the next start. Once read, it is
		// cleared even if the later checks fail.
		if (!adActivityShowing.get()
				&& !skipNextOpenAd.getAndSet(false)
				&& AdManager.isAdInitFinished()
				&& pauseTime >= AdPlacementUtils.getMinBackgroundMillis()) {
			// A stored "saf_hint" of true suppresses the open ad, and by this point the skip flag
			// has already been consumed.
			boolean safHint = AppContext.get("saf_hint") instanceof Boolean
					&& (boolean) AppContext.get("saf_hint");
			if (safHint) {
				return;
			}
			Logger.info("AppLifecycle", "onStart: check And Show AppOpenAd");
			AdInfo adInfo = AdPlacementUtils.getOpenAdInfo(ActivityTracker.getCurrent());
			// The placement is registered before the lookup, and on a cache miss it is preloaded
			// so a later return can hit.
			AdManager.getAdCache().register(adInfo);
			AdWrapper adWrapper = AdManager.getAdCache().getCachedAd(adInfo, false);
			HashMap<String, String> props = new LinkedHashMap<>();
			props.put("hit_cache", String.valueOf(adWrapper != null));
			AnalyticsClient.logEventWithParams(
					application,
					"AD_OpenAd_Trigger",
					props
			);
			if (adWrapper == null) {
				Logger.info("AppLifecycle", "onStart: OpenAd not found");
				AdManager.getAdCache().preload(adInfo);
			} else {
				try {
					// Marked before FlashActivity starts, matching the value onActivityCreated
					// writes for it.
					AppContext.put(
							"PRE_IS_FN_ACTIVITY",
							true
					);
					Logger.info("AppLifecycle", "onStart: OpenAd found, showing...");
					Intent intent = new Intent(application, FlashActivity.class);
					intent.putExtra("portal", "OpenAd");
					// Needed because the activity is started from the application context rather
					// than from an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ContextCompat.startActivity(application, intent, null);
				} catch (Throwable e) {
					Logger.error("AppLifecycle", "onStart: ", e);
				}

			}
		}
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
	public void onPause() {
		isPaused = true;
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	public void onStop() {
		Logger.info("AppLifecycle", "onStop...");
		// Start of the background period that onStart measures against the minimum from
		// AdPlacementUtils.
		stopTimeMillis = System.currentTimeMillis();
		// Cleared here so an ad activity left open across a stop cannot block the next open-ad
		// check.
		adActivityShowing.set(false);
		ImageLoader.pauseLoading();
		FenmeNixHelper.INSTANCE.startRecallJob();
		PackNotiHelper.INSTANCE.enqueuePackCheck();
		PackNotiHelper.INSTANCE.enqueueDownloadWork();
		// The tool notification is posted only while the keyboard is not enabled; it is skipped
		// once after a full-screen ad and skipped while FlashActivity is the latest created
		// activity.
		if (!InputMethodSettingsHelper.INSTANCE.isKeyboardEnabled(application)) {
			if (fullScreenAdShown.get()) {
				fullScreenAdShown.set(false);
			} else if (!flashActivityActive.get()) {
				NotificationTools.INSTANCE.showToolNotification(application);
			}
		}
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
	public void onResume() {
		// Undoes onStop's work while in the foreground: pack notification channels are removed and
		// the queued download work is cancelled.
		PackNotiHelper.INSTANCE.removeChannels();
		PackNotiHelper.INSTANCE.cancelDownloadWork();
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	public void onDestroy() {
		Logger.info("AppLifecycle", "onDestroy...");
		unsubscribeEvents();
	}

	@Override
	public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
		Logger.info("AppLifecycle", "onActivityCreated: " + activity);
		Intent intent = activity.getIntent();
		if (intent != null) {
			Logger.info("AppLifecycle", "activity intent = " + intent);
		}

		boolean isFlashActivity = activity instanceof FlashActivity;
		if (isFlashActivity) {
			flashActivityActive.set(true);
		} else {
			flashActivityActive.set(false);
		}

		// Only Google's AdActivity and FlashActivity set the flag; other ad libraries' activities
		// write false.
		if (activity instanceof AdActivity
				|| isFlashActivity) {
			AppContext.put("PRE_IS_FN_ACTIVITY", true);
		} else {
			AppContext.put("PRE_IS_FN_ACTIVITY", false);
		}

		// FlashActivity creation skips AdManager.init; every other activity creation calls it
		// again.
		if (isFlashActivity) {
			return;
		}

		AdManager.init(AppContext.getContext());
	}

	@Override
	public void onActivityStarted(@NonNull Activity activity) {
		Logger.info("AppLifecycle", "onActivityStarted: " + activity);
	}

	@Override
	public void onActivityResumed(@NonNull Activity activity) {
		// Deep-link opening is enabled only between an activity's resume and its pause.
		DeepLinkRouter.setOpenEnabled(true);
		if (activity instanceof AdActivity) {
			adActivityShowing.set(true);
		}
		// A pending last intent opens in the first ordinary activity to resume, then the flag is
		// cleared so it opens once.
		if (!(activity instanceof FlashActivity)
				&& !isAdActivity(activity)) {
			if (LastIntentState.hasPending()) {
				ContentOpener.openLastIntent(activity);
				LastIntentState.setPending(false);
			}
		}
	}

	@Override
	public void onActivityPaused(@NonNull Activity activity) {
		DeepLinkRouter.setOpenEnabled(false);
		Logger.info("AppLifecycle", "onActivityPaused: " + activity);
	}

	@Override
	public void onActivityStopped(@NonNull Activity activity) {
		Logger.info("AppLifecycle", "onActivityStopped: " + activity);
		// Rewritten on stop so the flag follows the activity being left.
		if (activity instanceof AdActivity
				|| activity instanceof FlashActivity) {
			AppContext.put("PRE_IS_FN_ACTIVITY", true);
		} else {
			AppContext.put("PRE_IS_FN_ACTIVITY", false);
		}
		closeAdActivity(activity);
	}

	@Override
	public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(@NonNull Activity activity) {
		Logger.info("AppLifecycle", "onActivityDestroyed: " + activity);
		if (activity instanceof AdActivity) {
			adActivityShowing.set(false);
		}
	}

	/**
	 * Any earlier subscription is disposed first, so repeated onCreate calls never stack
	 * observers.
	 */
	private void subscribeEvents() {
		unsubscribeEvents();
		subscription = new CompositeDisposable();
		EventBus.getDefault()
				.ofType(EventMessage.class)
				.subscribe(new EventObserver<EventMessage>() {
					@Override
					public void onSubscribe(Disposable d) {
						// Collecting the disposable here is what lets unsubscribeEvents end this
						// subscription.
						subscription.add(d);
					}

					@Override
					public void onNext(EventMessage event) {
						Logger.info("AppLifecycle", "onNext: code=" +
								event.getCode() + "; msg=" + event.getMsg());
						// MainApplication posts code 901 after content sync, so a finished sync
						// suppresses the next open-ad check.
						if (event.getCode() == 900 ||
								event.getCode() == 901) {
							skipNextOpenAd.set(true);
						}
						if (event.getCode() == 90000) {
							fullScreenAdShown.set(true);
						}
					}
				});
	}

	/**
	 * Returns at once when nothing is subscribed; afterwards subscription is null, so the next
	 * subscribeEvents builds a fresh one.
	 */
	private void unsubscribeEvents() {
		if (subscription == null) {
			return;
		}
		if (!subscription.isDisposed()) {
			subscription.clear();
			subscription.dispose();
		}
		subscription = null;
	}

	/**
	 * Covers full-screen ad activities from Google Mobile Ads and several other ad libraries, and
	 * decides the finishing and skip behaviour in closeAdActivity.
	 */
	private boolean isAdActivity(Activity activity) {
		return activity instanceof com.google.android.gms.ads.AdActivity
				|| activity instanceof com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity
				|| activity instanceof com.bytedance.sdk.openadsdk.activity.TTRewardExpressVideoActivity
				|| activity instanceof com.facebook.ads.AudienceNetworkActivity
				|| activity instanceof com.applovin.adview.AppLovinFullscreenActivity
				|| activity instanceof com.vungle.warren.ui.VungleActivity
				|| activity instanceof com.mbridge.msdk.reward.player.MBRewardVideoActivity
				|| activity instanceof com.mbridge.msdk.activity.MBCommonActivity;
	}

	/**
	 * A listed ad activity is finished as soon as it stops, and the next open-ad check is skipped.
	 * If it was already finishing, a pending last intent is opened from the application context.
	 */
	private void closeAdActivity(Activity activity) {
		if (isAdActivity(activity)) {
			if (activity.isFinishing() && LastIntentState.hasPending()) {
				ContentOpener.openLastIntent(application);
				LastIntentState.setPending(false);
			}
			activity.finish();
			skipNextOpenAd.set(true);
		}
	}

	/**
	 * True only when the stored value is Boolean true; a missing key or any other type gives
	 * false.
	 */
	public static boolean isFromFlashActivity() {
		Object obj = AppContext.get("PRE_IS_FN_ACTIVITY");
		return obj instanceof Boolean && ((boolean) obj);
	}
}
