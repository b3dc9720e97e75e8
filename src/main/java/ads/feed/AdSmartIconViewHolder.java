/*
 * Adapts the AdMob feed holder to icon-style native layouts, chosen from the placement's
 * configured style. getLayoutId picks one of three unified layouts. For the SMART_ICON style,
 * bindNativeAd restyles the views after the parent has bound them, and resetAdViews clears them
 * back to placeholder colours when there is no ad. Other styles differ from the parent only in
 * their layout.
 */
package ads.feed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.wastickerkit.keyboard.R;

import graphics.DrawableUtils;
import render.AdStyleResolver;
import app.ad.AdWrapper;
import app.ad.NativeStyle;

public class AdSmartIconViewHolder extends AdMobImplViewHolder {

    /**
     * Returns the views to an empty placeholder state: text cleared, plain background colour,
     * headline badge removed, cover emptied and ad badge hidden. Each view is null-checked because
     * the active layout may not contain it.
     */
    private void clearAssetViews(NativeAdView adView) {

        TextView titleView = adView.findViewById(androidx.media.R.id.title);
        if (titleView != null) {
            titleView.setBackgroundResource(R.color.ads_common_bg);
            titleView.setCompoundDrawables(null, null, null, null);
            titleView.setText("");
        }
        TextView bodyView = adView.findViewById(com.applovin.sdk.R.id.message);
        if (bodyView != null) {
            bodyView.setBackgroundResource(R.color.ads_common_bg);
            bodyView.setText("");
        }

        TextView ctaView = adView.findViewById(R.id.btn_stereo);
        if (ctaView != null) {
            ctaView.setBackgroundResource(R.color.ads_common_bg);
            ctaView.setText("");
        }

        FrameLayout coverView = adView.findViewById(R.id.cover_layout);
        if (coverView != null) {

            coverView.removeAllViews();
            coverView.setBackgroundResource(R.color.ads_common_bg);
        }


        View adView2 = adView.findViewById(R.id.feed_ad_badge);
        if (adView2 != null) {
            adView2.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {

        // Runs inside AdMobImplViewHolder's constructor, so config must already be set by
        // BaseAdViewHolder. ICON and SMART_ICON map to their own layouts; every other style, null
        // included, gets the large-icon layout.
        if (AdStyleResolver.getStyle(config) == NativeStyle.ICON) {
            return R.layout.ads_feed_admob_unified_icon_card;
        } else if (AdStyleResolver.getStyle(config) == NativeStyle.SMART_ICON) {
            return R.layout.ads_feed_admob_unified_smart_icon_card;
        }
        return R.layout.ads_feed_admob_unified_large_icon_card;
    }

    @Override
    protected void bindNativeAd(AdWrapper adData, NativeAdView adView) {
        // The parent binds first, so the styling below overrides what it set; for any style other
        // than SMART_ICON, this method adds nothing.
        super.bindNativeAd(adData, adView);

        if (!isSmartIcon()) {
            return;
        }

        if (adView.findViewById(R.id.coverimage) != null) {
            adView.findViewById(R.id.coverimage).setVisibility(View.GONE);
        }

        TextView headline = adView.findViewById(androidx.media.R.id.title);
        if (headline != null) {
            headline.setBackground(null);
            // Clearing the background removes the placeholder colour left by clearAssetViews, and
            // the grey badge goes at the end of the headline until clearAssetViews removes it.
            headline.setCompoundDrawables(null, null, DrawableUtils.getBoundedDrawable(context, R.drawable.ads_badge_grey), null);
        }

        TextView body = adView.findViewById(com.applovin.sdk.R.id.message);
        if (body != null) {
            body.setBackground(null);
        }

        TextView ctaView = adView.findViewById(R.id.btn_stereo);
        if (ctaView != null) {
            ctaView.setBackgroundResource(R.drawable.ads_feed_stero_button_bg);
        }

        FrameLayout coverView = adView.findViewById(R.id.cover_layout);
        if (coverView != null) {
            coverView.setBackground(null);
        }
    }

    @Override
    protected void resetAdViews(NativeAdView adView, FrameLayout adContent) {
        // Only SMART_ICON cards are cleared; for other styles, a null ad leaves the earlier
        // content in place.
        if (!isSmartIcon()) {
            return;
        }
        clearAssetViews(adView);
        // Hides the custom-format layout as well, so no image from an earlier custom-format bind
        // stays on screen.
        customAdView.setVisibility(View.GONE);

    }

    public AdSmartIconViewHolder(ViewGroup parent, String placementId) {
        super(parent, placementId);
    }

    private boolean isSmartIcon() {
        return AdStyleResolver.getStyle(config) == NativeStyle.SMART_ICON;
    }
}
