/*
 * Binds a Google Mobile Ads native ad or custom-format ad into a feed card. The constructor
 * inflates two alternative views into the same ad_content frame, a NativeAdView and a
 * custom-format card. bindAd shows one of them depending on the payload type and fills it through
 * populateNativeAdView or bindCustomFormatAd. Layout ids come from getUnifiedLayoutId and
 * getCustomLayoutId, and empty ads go to clearNativeAdView, so subclasses can change both. An
 * exception inside bindAd collapses the card to zero height instead of propagating.
 */
package app.feed.ads;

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

import app.ad.AdWrapper;
import holder.BaseAdViewHolder;
import logging.Logger;
import render.AdViewRenderer;
import widget.AdIconView;

public class VungleNativeViewHolder extends BaseAdViewHolder {
    private NativeAdView nativeAdView;
    private FrameLayout rootView;
    protected FrameLayout adContent;
    protected FrameLayout customAdView;

    public VungleNativeViewHolder(ViewGroup viewGroup, String str) {
        super(viewGroup, str);
        try {
            this.rootView = (FrameLayout) this.itemView.findViewById(R.id.root);
            this.adContent = (FrameLayout) this.itemView.findViewById(R.id.ad_content);
            // Both layouts are inflated without a parent and then added to ad_content, so they
            // overlap in one frame and bindAd toggles their visibility. Each layout's
            // rect_frame_layout, when present, gets the same ratio. If anything here throws, the
            // error is only logged and the fields not yet assigned stay null.
            this.nativeAdView = (NativeAdView) LayoutInflater.from(this.itemView.getContext()).inflate(getUnifiedLayoutId(), null);
            RectFrameLayout rectFrameLayout = (RectFrameLayout) this.nativeAdView.findViewById(R.id.rect_frame_layout);
            if (rectFrameLayout != null) {
                rectFrameLayout.setRatio(0.5235602f);
            }
            this.adContent.addView(this.nativeAdView);
            this.customAdView = (FrameLayout) LayoutInflater.from(this.itemView.getContext()).inflate(getCustomLayoutId(), null);
            RectFrameLayout rectFrameLayout2 = (RectFrameLayout) this.customAdView.findViewById(R.id.rect_frame_layout);
            if (rectFrameLayout2 != null) {
                rectFrameLayout2.setRatio(0.5235602f);
            }
            this.adContent.addView(this.customAdView);
            // Searching itemView covers the whole card, including both inflated layouts, and hides
            // the first coverimage found.
            SimpleDraweeView simpleDraweeView = (SimpleDraweeView) this.itemView.findViewById(R.id.coverimage);
            if (simpleDraweeView != null) {
                simpleDraweeView.setVisibility(8);
            }
        } catch (Exception e) {
            Logger.logException("VungleImplViewHolder", e);
        }
    }

    /**
     * Sets the card's height to 0 so a failed ad takes no space in the list.
     */
    private void resetLayoutOnError(Exception exc, AdWrapper adWrapper) {
        ViewGroup.LayoutParams layoutParams = this.itemView.getLayoutParams();
        layoutParams.height = 0;
        this.itemView.setLayoutParams(layoutParams);
    }

    @Override // BaseAdViewHolder
    public void bindAd(AdWrapper ad) {
        try {
            // Needs both a wrapper and a payload; otherwise the empty case goes to
            // clearNativeAdView. A payload of any other type still gets bindView and
            // bindAdContent, but both ad views keep their previous visibility.
            if (ad != null && ad.getData() != null) {
                bindView(ad, this.rootView);
                bindAdContent(ad, this.adContent);
                if (ad.getData() instanceof NativeAd) {
                    populateNativeAdView(ad, this.nativeAdView);
                    this.nativeAdView.setVisibility(0);
                    this.customAdView.setVisibility(8);
                } else if (ad.getData() instanceof NativeCustomFormatAd) {
                    bindCustomFormatAd((NativeCustomFormatAd) ad.getData(), this.customAdView);
                    this.nativeAdView.setVisibility(8);
                    this.customAdView.setVisibility(0);
                }
                // Returning here keeps clearNativeAdView for the empty case only.
                return;
            }
            clearNativeAdView(this.nativeAdView, this.adContent);
        } catch (Exception e) {
            resetLayoutOnError(e, ad);
            Logger.e("VungleImplViewHolder", "bindAd", e);
        }
    }

    @Override // BaseAdViewHolder
    public View onCreateView(ViewGroup viewGroup) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ads_feed_vungle_card, viewGroup, false);
    }

    /**
     * Shows only the cover image: title, body, icon, icon frame, button, cover layout and bottom
     * bar are all hidden. Any exception here is caught by bindAd, which collapses the card.
     */
    protected void bindCustomFormatAd(final NativeCustomFormatAd nativeCustomFormatAd, FrameLayout frameLayout) {
        TextView textView = (TextView) frameLayout.findViewById(androidx.media.R.id.title);
        TextView textView2 = (TextView) frameLayout.findViewById(com.applovin.sdk.R.id.message);
        TextView textView3 = (TextView) frameLayout.findViewById(R.id.btn_stereo);
        AdIconView iconView = (AdIconView) frameLayout.findViewById(androidx.media.R.id.icon);
        FrameLayout frameLayout2 = (FrameLayout) frameLayout.findViewById(R.id.icon_layout);
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) frameLayout.findViewById(R.id.coverimage);
        simpleDraweeView.setVisibility(0);
        FrameLayout frameLayout3 = (FrameLayout) frameLayout.findViewById(R.id.cover_layout);
        if (frameLayout3 != null) {
            frameLayout3.setVisibility(8);
        }
        textView.setVisibility(8);
        textView2.setVisibility(8);
        iconView.setVisibility(8);
        if (frameLayout2 != null) {
            frameLayout2.setVisibility(8);
        }
        textView3.setVisibility(8);
        frameLayout.findViewById(R.id.feed_ad_bottom).setVisibility(8);
        // The image is the custom-format asset named "Image". Custom-format ads leave impression
        // and click reporting to the app, so the impression is recorded on bind and a tap on the
        // image reports a click for that same asset.
        AdViewRenderer.loadCoverImage(simpleDraweeView, nativeCustomFormatAd.getImage("Image").getUri().toString());
        nativeCustomFormatAd.recordImpression();
        simpleDraweeView.setOnClickListener(view -> performImageClick(nativeCustomFormatAd, view));
    }

    protected int getCustomLayoutId() {
        return R.layout.ads_feed_vungle_custom_card;
    }

    protected int getUnifiedLayoutId() {
        return R.layout.ads_feed_vungle_unified_card;
    }

    /**
     * Does nothing by default, so an empty ad leaves the views showing whatever was last bound;
     * VungleSmartIconViewHolder overrides it.
     */
    protected void clearNativeAdView(NativeAdView nativeAdView, FrameLayout frameLayout) {
    }

    protected void populateNativeAdView(AdWrapper adWrapper, NativeAdView nativeAdView) {
        NativeAd nativeAd = (NativeAd) adWrapper.getData();
        TextView textView = (TextView) nativeAdView.findViewById(androidx.media.R.id.title);
        nativeAdView.setHeadlineView(textView);
        TextView textView2 = (TextView) nativeAdView.findViewById(com.applovin.sdk.R.id.message);
        nativeAdView.setBodyView(textView2);
        TextView textView3 = (TextView) nativeAdView.findViewById(R.id.btn_stereo);
        nativeAdView.setCallToActionView(textView3);
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) nativeAdView.findViewById(androidx.media.R.id.icon);
        if (simpleDraweeView != null) {
            nativeAdView.setIconView(simpleDraweeView);
        }
        AdViewRenderer.setText(nativeAd.getHeadline(), textView);
        AdViewRenderer.setText(nativeAd.getBody(), textView2);
        AdViewRenderer.setText(nativeAd.getCallToAction(), textView3);
        FrameLayout frameLayout = (FrameLayout) nativeAdView.findViewById(R.id.icon_layout);
        NativeAd.Image icon = nativeAd.getIcon();
        // The icon frame is hidden when the icon is missing, has no URI, or has an empty URI
        // string. Otherwise the frame is shown, but the icon view is shown and loaded only for an
        // http or https URI; any other scheme leaves its visibility as it was.
        if (icon == null || icon.getUri() == null || TextUtils.isEmpty(icon.getUri().toString())) {
            if (simpleDraweeView != null) {
                simpleDraweeView.setVisibility(8);
            }
            if (frameLayout != null) {
                frameLayout.setVisibility(8);
            }
        } else {
            if (frameLayout != null) {
                frameLayout.setVisibility(0);
            }
            if (simpleDraweeView != null && URLUtil.isNetworkUrl(icon.getUri().toString())) {
                simpleDraweeView.setVisibility(0);
                AdViewRenderer.loadIconImage(simpleDraweeView, icon.getUri().toString());
            }
        }
        // The static cover image is hidden because a MediaView takes the cover's place below.
        SimpleDraweeView simpleDraweeView2 = (SimpleDraweeView) nativeAdView.findViewById(R.id.coverimage);
        if (simpleDraweeView2 != null) {
            simpleDraweeView2.setVisibility(8);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        // The cover layout's children are replaced by a fresh MediaView filling it, which is
        // registered as the ad's media view. A layout without cover_layout gets no media view.
        FrameLayout frameLayout2 = (FrameLayout) nativeAdView.findViewById(R.id.cover_layout);
        if (frameLayout2 != null) {
            frameLayout2.setVisibility(0);
            bindCoverLayout(adWrapper, frameLayout2);
            MediaView mediaView = new MediaView(nativeAdView.getContext());
            frameLayout2.removeAllViews();
            frameLayout2.addView(mediaView, layoutParams);
            nativeAdView.setMediaView(mediaView);
        }
        // The bottom bar is hidden only when title, body, icon and button are all GONE, as
        // AdViewRenderer.setText and the icon logic above left them. If the layout has no icon
        // view, the bar stays.
        if (textView.getVisibility() == 8 && textView2.getVisibility() == 8 && simpleDraweeView != null && simpleDraweeView.getVisibility() == 8) {
            if (textView3.getVisibility() == 8) {
                nativeAdView.findViewById(R.id.feed_ad_bottom).setVisibility(8);
            }
        }
        // Called last, after every asset view is registered and filled, so the SDK links the ad to
        // the finished view.
        nativeAdView.setNativeAd(nativeAd);
    }

    /**
     * Reports the click under the same "Image" asset name used to load the picture.
     */
    private static void performImageClick(NativeCustomFormatAd nativeCustomFormatAd, View view) {
        nativeCustomFormatAd.performClick("Image");
    }
}
