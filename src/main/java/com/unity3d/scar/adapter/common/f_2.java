package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The show method c takes a placementId and metadata instead of an ad, so the implementation must
 * look the ad up itself.
 */
public interface f_2 {

  /** Loads an ad. */
  void a(Context context, String str, cc.d_2 adLoadListener, dc.b adCallback);

  /** Passes the user's consent flag on. */
  void b(Context context, boolean z, dc.b adCallback);

  /** Shows the ad loaded for a placement. */
  void c(Activity activity, String metadata, String placementId);

  /** Loads an interstitial ad. */
  void d(Context context, cc.c_2 scarAd, i_2 unityInterstitialAdListener);

  /** Loads a banner ad into the given layout. */
  void e(Context context, RelativeLayout relativeLayout, cc.c_2 scarAd, int i, int i2,
		  g_2 unityBannerAdListener);

  /** Loads a rewarded ad. */
  void f(Context context, cc.c_2 scarAd, h_2 unityRewardedAdListener);
}
