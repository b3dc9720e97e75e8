/*
 * Builds a native ad view from a layout template on each render. It clears the host, wraps the
 * inflated content in the SDK's NativeAdLayout, adds the ad choices view and fills the text fields
 * from the NativeAd. It then registers the views so the SDK handles impressions and clicks.
 * unregisterView runs before the new views are built so that the registration at the end ties the
 * ad to this tree only. canRender guards the NativeAd casts in render and destroy.
 */
package ad.render;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.wastickerkit.keyboard.R;

import ads.facebook.FbAdItem;
import app.ad.AdWrapper;
import render.AdRender;

import java.util.ArrayList;
import java.util.List;

public class NativeAdRender extends AdRender {

    @Override
    public void render(Context context, ViewGroup parentLayout, View adView, AdWrapper item, String paid) {
        NativeAd nativeAd = (NativeAd) item.getData();
        // Every render replaces whatever the host held, so binding the same host again never
        // stacks two ads.
        parentLayout.removeAllViews();

        NativeAdLayout nativeAdLayout = new NativeAdLayout(context);
        parentLayout.addView(nativeAdLayout);

        // Drops the ad's tie to any previously registered views, such as those of a recycled row,
        // so it can be registered with the views built below.
        nativeAd.unregisterView();
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot false, the inflated LinearLayout itself is returned with layout params
        // from nativeAdLayout, so it can be added on the next line.
        LinearLayout adViewContent = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_1, nativeAdLayout, false);
        nativeAdLayout.addView(adViewContent);

        LinearLayout adChoicesContainer = adViewContent.findViewById(R.id.ad_choices_container);
        // The options view is built against the NativeAdLayout that wraps this ad.
        AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, nativeAdLayout);
        // Clearing the slot first keeps exactly one options view in it.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        MediaView nativeAdIcon = adViewContent.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adViewContent.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adViewContent.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adViewContent.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adViewContent.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adViewContent.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adViewContent.findViewById(R.id.native_ad_call_to_action);

        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space, so the row does not shift when an
        // ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Only the title and the button are handed over as clickable, so taps on the body or
        // social text are not passed to the ad.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // The media and icon views go in as separate arguments so the SDK fills them with the ad's
        // images.
        nativeAd.registerViewForInteraction(
                adViewContent, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    @Override
    public void destroy(AdWrapper toDestroy) {
        ((NativeAd) toDestroy.getData()).destroy();
    }

    @Override
    public boolean canRender(AdWrapper item) {
        return item instanceof FbAdItem && item.getData() instanceof NativeAd;
    }
}
