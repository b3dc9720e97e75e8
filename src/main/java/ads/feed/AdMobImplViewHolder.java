/*
 * Renders Google native ads in a feed card in two formats: a standard NativeAd is bound into a
 * NativeAdView, and a NativeCustomFormatAd into a separate custom layout. The constructor inflates
 * both layouts once and stacks them in ad_content. Each bindAd call shows the layout that matches
 * the wrapper's data and hides the other. Layout ids come from getLayoutId and getCustomLayoutId,
 * and resetAdViews is a hook for when there is no ad, so subclasses can change them without
 * touching the binding flow. An exception during binding collapses the card to zero height.
 */
package ads.feed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.ads.widget.RectFrameLayout;

import render.AdViewRenderer;
import app.ad.AdWrapper;
import holder.BaseAdViewHolder;
import logging.Logger;
import widget.IconView;

public class AdMobImplViewHolder extends BaseAdViewHolder {
    private FrameLayout root;

    protected FrameLayout adContent;
    private NativeAdView nativeAdView;
    protected FrameLayout customAdView;

    public AdMobImplViewHolder(ViewGroup parent, String placementId) {
        super(parent, placementId);

        // If any step here throws, the error is only logged and the later fields stay null; the
        // next bindAd then fails inside its try block and collapses the card through
        // resetLayoutHeight.
        try {
            root = itemView.findViewById(R.id.root);
            adContent = itemView.findViewById(R.id.ad_content);

            // getLayoutId is called from this constructor, so an override runs before the subclass
            // constructor body and can rely only on state set up by BaseAdViewHolder.
            nativeAdView = (NativeAdView) LayoutInflater.from(itemView.getContext()).inflate(getLayoutId(), null);
            RectFrameLayout adLayoutContainer = nativeAdView.findViewById(R.id.rect_frame_layout);
            if (adLayoutContainer != null) {
                // Both layouts get the same fixed ratio on their RectFrameLayout, when the layout
                // contains one.
                adLayoutContainer.setRatio(0.5235602F);
            }
            adContent.addView(nativeAdView);

            customAdView = (FrameLayout) LayoutInflater.from(itemView.getContext()).inflate(getCustomLayoutId(), null);
            RectFrameLayout customRectFrameLayout = customAdView.findViewById(R.id.rect_frame_layout);
            if (customRectFrameLayout != null) {
                customRectFrameLayout.setRatio(0.5235602F);
            }
            adContent.addView(customAdView);


            SimpleDraweeView coverLayout = itemView.findViewById(R.id.coverimage);
            if (coverLayout != null) {
                coverLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.error("AD.Feed.AdMobImplViewHolder", e);
        }
    }

    /**
     * Sets the item's height to 0 so a card that failed to bind takes no space in the list;
     * neither argument is read.
     */
    private void resetLayoutHeight(Exception e, AdWrapper adData) {

        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        lp.height = 0;
        itemView.setLayoutParams(lp);
    }

    @Override
    public void bindAd(AdWrapper adData) {

        try {
            // With a missing wrapper or missing data, only the resetAdViews hook runs, and both
            // layouts keep their current visibility.
            if (adData == null || adData.getData() == null) {
                resetAdViews(nativeAdView, adContent);
                return;
            }
            bindView(adData, root);
            bindAdContent(adData, adContent);
            // Data of any other type gets only bindView and bindAdContent, and both layouts keep
            // the visibility from the previous bind.
            if (adData.getData() instanceof NativeAd) {
                bindNativeAd(adData, nativeAdView);
                nativeAdView.setVisibility(View.VISIBLE);
                customAdView.setVisibility(View.GONE);
            } else if (adData.getData() instanceof NativeCustomFormatAd) {
                bindCustomFormatAd((NativeCustomFormatAd) adData.getData(), customAdView);
                nativeAdView.setVisibility(View.GONE);
                customAdView.setVisibility(View.VISIBLE);

            }
        } catch (Exception e) {
            resetLayoutHeight(e, adData);
            Logger.error("AD.Feed.AdMobImplViewHolder", "bindAd", e);
        }
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.ads_feed_admob_card, parent, false);
    }

    /**
     * Shows a custom-format ad as a single clickable image by hiding the text, icon, CTA, media
     * and bottom areas and showing only coverimage.
     */
    protected void bindCustomFormatAd(NativeCustomFormatAd nativeCustomFormatAd, FrameLayout customAdView) {

        TextView tvTitle = customAdView.findViewById(androidx.media.R.id.title);
        TextView tvBody = customAdView.findViewById(com.applovin.sdk.R.id.message);
        TextView tvCTA = customAdView.findViewById(R.id.btn_stereo);
        IconView tvIcon = customAdView.findViewById(androidx.media.R.id.icon);

        FrameLayout iconLayout = customAdView.findViewById((R.id.icon_layout));
        SimpleDraweeView imageCover = customAdView.findViewById(R.id.coverimage);
        imageCover.setVisibility(View.VISIBLE);

        FrameLayout coverLayout = customAdView.findViewById(R.id.cover_layout);
        if (coverLayout != null) {
            coverLayout.setVisibility(View.GONE);
        }

        tvTitle.setVisibility(View.GONE);
        tvBody.setVisibility(View.GONE);
        tvIcon.setVisibility(View.GONE);
        if (iconLayout != null) {
            iconLayout.setVisibility(View.GONE);
        }
        tvCTA.setVisibility(View.GONE);


        customAdView.findViewById(R.id.feed_ad_bottom).setVisibility(View.GONE);
        // The asset name "Image" must match the one used in onCustomImageClick. getImage is not
        // null-checked, so if that asset is missing this line throws and bindAd collapses the
        // card.
        AdViewRenderer.loadImage(imageCover, nativeCustomFormatAd.getImage("Image").getUri().toString());

        // An impression is recorded on every bind, including a rebind of the same ad after the
        // view is recycled.
        nativeCustomFormatAd.recordImpression();

        imageCover.setOnClickListener(view -> onCustomImageClick(nativeCustomFormatAd, view));
    }

    /**
     * Registers each asset view with the NativeAdView and fills in each text or hides its view. It
     * then sets up the icon and media, and attaches the ad last.
     */
    protected void bindNativeAd(AdWrapper adData, NativeAdView adView) {
        NativeAd nativeAd = (NativeAd) adData.getData();

        TextView headline = adView.findViewById(androidx.media.R.id.title);
        adView.setHeadlineView(headline);
        TextView body = adView.findViewById(com.applovin.sdk.R.id.message);
        adView.setBodyView(body);
        TextView ctaView = adView.findViewById(R.id.btn_stereo);
        adView.setCallToActionView(ctaView);
        SimpleDraweeView iconView = adView.findViewById(androidx.media.R.id.icon);
        if (iconView != null) {
            adView.setIconView(iconView);
        }
        // The bottom-bar check further down reads the visibilities that these calls leave behind.
        AdViewRenderer.setTextOrHide(nativeAd.getHeadline(), headline);
        AdViewRenderer.setTextOrHide(nativeAd.getBody(), body);
        AdViewRenderer.setTextOrHide(nativeAd.getCallToAction(), ctaView);


        FrameLayout iconLayout = adView.findViewById(R.id.icon_layout);
        NativeAd.Image icon = nativeAd.getIcon();
        // An icon with no usable URI hides both the icon view and its container.
        if (icon == null || icon.getUri() == null || TextUtils.isEmpty(icon.getUri().toString())) {
            if (iconView != null) {
                iconView.setVisibility(View.GONE);
            }
            if (iconLayout != null) {
                iconLayout.setVisibility(View.GONE);
            }
        } else {

            if (iconLayout != null) {
                iconLayout.setVisibility(View.VISIBLE);
            }
            if (iconView != null) {
                // With a non-network URI, the container is shown but the icon view keeps whatever
                // visibility it had before.
                if (URLUtil.isNetworkUrl(icon.getUri().toString())) {
                    iconView.setVisibility(View.VISIBLE);
                    AdViewRenderer.loadNetworkImage(iconView, icon.getUri().toString());
                }
            }
        }


        SimpleDraweeView imageCover = adView.findViewById(R.id.coverimage);
        if (imageCover != null) {

            imageCover.setVisibility(View.GONE);
        }

        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        // mediaview
        FrameLayout coverLayout = adView.findViewById(R.id.cover_layout);
        // A layout without cover_layout gets no MediaView registered.
        if (coverLayout != null) {
            coverLayout.setVisibility(View.VISIBLE);
            bindCoverLayout(adData, coverLayout);
            // A new MediaView replaces whatever cover_layout held, including views added by
            // bindCoverLayout, and is registered with adView.
            MediaView mediaVIew = new MediaView(adView.getContext());

            coverLayout.removeAllViews();
            coverLayout.addView(mediaVIew, lp);
            adView.setMediaView(mediaVIew);
        }

        // The bottom bar is hidden only when all four views are GONE; if the layout has no icon
        // view, the bar always stays.
        if (headline.getVisibility() == View.GONE && body.getVisibility() == View.GONE && iconView != null && iconView.getVisibility() == View.GONE && ctaView.getVisibility() == View.GONE) {

            adView.findViewById(R.id.feed_ad_bottom).setVisibility(View.GONE);
        }

        // Called after every asset view, including the MediaView, has been registered with adView.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Does nothing here; AdSmartIconViewHolder overrides it to clear its smart-icon views.
     */
    protected void resetAdViews(NativeAdView adView, FrameLayout adContent) {

    }

    /**
     * Passes a tap on the cover image to the ad as a click on its "Image" asset.
     */
    private static void onCustomImageClick(NativeCustomFormatAd nativeCustomFormatAd, View view) {
        nativeCustomFormatAd.performClick("Image");
    }

    protected int getCustomLayoutId() {
        return R.layout.ads_feed_admob_custom_card;
    }

    protected int getLayoutId() {
        return R.layout.ads_feed_admob_unified_card;
    }
}
