/*
 * Renders a native banner with the same sequence as the full native renderer. It clears the host,
 * wraps the content in NativeAdLayout, inflates the compact template and adds the ad choices view.
 * It then fills the text fields and registers the views for interaction. Unlike the full version,
 * it has no body text or media view, only an icon. The inflater uses parentLayout's context, while
 * NativeAdLayout and AdOptionsView use the context argument.
 */
package ad.render;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeBannerAd;
import com.wastickerkit.keyboard.R;

import ads.facebook.FbAdItem;
import app.ad.AdWrapper;
import render.AdRender;

import java.util.ArrayList;
import java.util.List;

public class NativeBannerAdRender extends AdRender {
    @Override
    public void render(Context context, ViewGroup parentLayout, View adView, AdWrapper item, String paid) {
        // Clearing the host before adding the new wrapper leaves exactly one ad tree in
        // parentLayout after each render.
        parentLayout.removeAllViews();

        NativeAdLayout nativeAdLayout = new NativeAdLayout(context);
        parentLayout.addView(nativeAdLayout);

        NativeBannerAd adNative = (NativeBannerAd) item.getData();
        // Releases the ad from any earlier view tree so the call at the end can register it with
        // the views built here.
        adNative.unregisterView();

        LayoutInflater inflater = LayoutInflater.from(parentLayout.getContext());
        LinearLayout adViewContent = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_layout, nativeAdLayout, false);
        nativeAdLayout.addView(adViewContent);

        // In this template the options slot is a RelativeLayout; the assignment casts to it, so a
        // different view class under that id would throw ClassCastException.
        RelativeLayout adChoicesContainer = adViewContent.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(context, adNative, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        TextView nativeAdTitle = adViewContent.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adViewContent.findViewById(R.id.native_ad_social_context);
        TextView nativeAdSponsoredLabel = adViewContent.findViewById(R.id.native_ad_sponsored_label);
        MediaView nativeAdIconView = adViewContent.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adViewContent.findViewById(R.id.native_ad_call_to_action);

        nativeAdCallToAction.setText(adNative.getAdCallToAction());
        // INVISIBLE keeps the button's space even when the ad has no call to action.
        nativeAdCallToAction.setVisibility(adNative.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(adNative.getAdvertiserName());
        nativeAdSocialContext.setText(adNative.getAdSocialContext());
        nativeAdSponsoredLabel.setText(adNative.getSponsoredTranslation());

        List<View> clickableViews = new ArrayList<>();
        // The title and the call-to-action button are the only views made tappable for the ad.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // This overload takes an icon view but no media view, matching the compact template.
        adNative.registerViewForInteraction(adViewContent, nativeAdIconView, clickableViews);
    }

    @Override
    public void destroy(AdWrapper toDestroy) {
        ((NativeBannerAd)toDestroy.getData()).destroy();
    }

    @Override
    public boolean canRender(AdWrapper item) {
        return item instanceof FbAdItem && item.getData() instanceof NativeBannerAd;
    }
}
