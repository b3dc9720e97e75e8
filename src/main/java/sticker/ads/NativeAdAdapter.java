/*
 * Renders a loaded AppLovin MAX native ad into a layout the caller supplies. The host view is
 * bound to a MaxNativeAdView through a binder that maps whichever title, body, icon, media and
 * call-to-action ids the layout contains, and the loader then renders the ad into it inside the
 * cleared container. destroy and show both read the loader and the ad from the MaxNativeAdHolder
 * and do nothing when either is null.
 */
package sticker.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.wastickerkit.keyboard.R;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;

import adrender.AdAdapter;
import admanager.AdManager;
import app.ad.AdWrapper;
import maxads.MaxNativeAdHolder;

public class NativeAdAdapter extends AdAdapter {

    /**
     * Each binder slot is set only when the layout has a view with that id, so a layout may omit
     * any of them. R.id.cover_layout receives the media content and R.id.btn_stereo the call to
     * action.
     */
    private MaxNativeAdView buildNativeAdView(Context context, View view) {
        MaxNativeAdViewBinder.Builder builder = new MaxNativeAdViewBinder.Builder(view);
        if (view.findViewById(androidx.media.R.id.title) != null) {
            builder.setTitleTextViewId(androidx.media.R.id.title);
        }
        if (view.findViewById(com.applovin.sdk.R.id.message) != null) {
            builder.setBodyTextViewId(com.applovin.sdk.R.id.message);
        }
        if (view.findViewById(androidx.media.R.id.icon) != null) {
            builder.setIconImageViewId(androidx.media.R.id.icon);
        }
        if (view.findViewById(R.id.cover_layout) != null) {
            builder.setMediaContentViewGroupId(R.id.cover_layout);
        }
        if (view.findViewById(R.id.btn_stereo) != null) {
            builder.setCallToActionButtonId(R.id.btn_stereo);
        }
        return new MaxNativeAdView(builder.build(), context);
    }

    @Override
    public void destroy(AdWrapper adWrapper) {
        MaxNativeAdHolder nativeAdWrapper = (MaxNativeAdHolder) adWrapper.getData();
        MaxNativeAdLoader nativeAdLoader = nativeAdWrapper.getLoader();
        if (nativeAdLoader != null) {
            MaxAd nativeAd = nativeAdWrapper.getAd();
            if (nativeAd != null) {
                nativeAdLoader.destroy(nativeAd);
            }
        }
    }

    @Override
    public boolean canHandle(AdWrapper adWrapper) {
        // Unlike the other adapters, any wrapper type qualifies as long as its data is a
        // MaxNativeAdHolder.
        return adWrapper.getData() instanceof MaxNativeAdHolder;
    }

    @Override
    public void show(final Context context, final ViewGroup container, final View host, final AdWrapper adWrapper, final String adPosition) {
        MaxNativeAdHolder nativeAdWrapper = (MaxNativeAdHolder) adWrapper.getData();
        MaxNativeAdLoader nativeAdLoader = nativeAdWrapper.getLoader();
        MaxAd nativeAd = nativeAdWrapper.getAd();
        // When the loader or the ad is null, the container keeps its old views and nothing is
        // reported to AdManager.
        if (nativeAdLoader != null && nativeAd != null) {
            MaxNativeAdView maxNativeAdView = buildNativeAdView(context, host);
            container.removeAllViews();
            container.addView(maxNativeAdView);
            nativeAdLoader.render(maxNativeAdView, nativeAd);
            AdManager.getInstance().onAdShown(adWrapper);
        }
    }
}
