/*
 * Lays out the native ad in one of three icon-based styles chosen by
 * AdStyleResolver.getStyle(config), reusing the parent's binding flow. The style picks the unified
 * layout at construction. For the smart-icon style only, an empty ad blanks the views into
 * ads_common_bg placeholders through hideTextViews, and a real ad strips those placeholder
 * backgrounds again after the parent has filled the views. Other styles differ from the parent
 * only in layout.
 */
package app.feed.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.media.R;

import com.google.android.gms.ads.nativead.NativeAdView;

import app.ad.NativeStyle;
import app.ad.AdWrapper;
import graphics.DrawableUtils;
import render.AdStyleResolver;

public class VungleSmartIconViewHolder extends VungleNativeViewHolder {
    /**
     * Leaves title, body and button visible but empty, each with the ads_common_bg background. It
     * also drops the title's compound drawables, empties and recolours the cover layout and hides
     * the badge, so a recycled card shows no stale content.
     */
    private void hideTextViews(NativeAdView nativeAdView) {
        TextView textView = (TextView) nativeAdView.findViewById(R.id.title);
        if (textView != null) {
            textView.setBackgroundResource(com.wastickerkit.keyboard.R.color.ads_common_bg);
            textView.setCompoundDrawables(null, null, null, null);
            textView.setText("");
        }
        TextView textView2 = (TextView) nativeAdView.findViewById(com.applovin.sdk.R.id.message);
        if (textView2 != null) {
            textView2.setBackgroundResource(com.wastickerkit.keyboard.R.color.ads_common_bg);
            textView2.setText("");
        }
        TextView textView3 = (TextView) nativeAdView.findViewById(com.wastickerkit.keyboard.R.id.btn_stereo);
        if (textView3 != null) {
            textView3.setBackgroundResource(com.wastickerkit.keyboard.R.color.ads_common_bg);
            textView3.setText("");
        }
        FrameLayout frameLayout = (FrameLayout) nativeAdView.findViewById(com.wastickerkit.keyboard.R.id.cover_layout);
        if (frameLayout != null) {
            frameLayout.removeAllViews();
            frameLayout.setBackgroundResource(com.wastickerkit.keyboard.R.color.ads_common_bg);
        }
        View findViewById = nativeAdView.findViewById(com.wastickerkit.keyboard.R.id.feed_ad_badge);
        if (findViewById != null) {
            findViewById.setVisibility(8);
        }
    }

    /**
     * Called from VungleNativeViewHolder's constructor before this class's constructor body runs,
     * so it relies on config being set during BaseAdViewHolder's construction. ICON and SMART_ICON
     * map to their own layouts; every other style falls back to the large-icon card.
     */
    @Override // app.feed.ads.VungleNativeViewHolder
    protected int getUnifiedLayoutId() {
        return AdStyleResolver.getStyle(this.config) == NativeStyle.ICON ? com.wastickerkit.keyboard.R.layout.ads_feed_vungle_unified_icon_card : AdStyleResolver.getStyle(this.config) == NativeStyle.SMART_ICON ? com.wastickerkit.keyboard.R.layout.ads_feed_vungle_unified_smart_icon_card : com.wastickerkit.keyboard.R.layout.ads_feed_vungle_unified_large_icon_card;
    }

    @Override // app.feed.ads.VungleNativeViewHolder
    protected void populateNativeAdView(AdWrapper adWrapper, NativeAdView nativeAdView) {
        // The parent fills and registers all assets and calls setNativeAd first. The smart-icon
        // pass then hides the cover image, removes the title and body backgrounds, draws
        // ads_badge_grey at the title's end, gives the button its own background and clears the
        // cover background, undoing hideTextViews' placeholders.
        super.populateNativeAdView(adWrapper, nativeAdView);
        if (isSmartIconStyle()) {
            if (nativeAdView.findViewById(com.wastickerkit.keyboard.R.id.coverimage) != null) {
                nativeAdView.findViewById(com.wastickerkit.keyboard.R.id.coverimage).setVisibility(8);
            }
            TextView textView = (TextView) nativeAdView.findViewById(R.id.title);
            if (textView != null) {
                textView.setBackground(null);
                textView.setCompoundDrawables(null, null, DrawableUtils.getBoundedDrawable(this.context, com.wastickerkit.keyboard.R.drawable.ads_badge_grey), null);
            }
            TextView textView2 = (TextView) nativeAdView.findViewById(com.applovin.sdk.R.id.message);
            if (textView2 != null) {
                textView2.setBackground(null);
            }
            TextView textView3 = (TextView) nativeAdView.findViewById(com.wastickerkit.keyboard.R.id.btn_stereo);
            if (textView3 != null) {
                textView3.setBackgroundResource(com.wastickerkit.keyboard.R.drawable.ads_feed_stero_button_bg);
            }
            FrameLayout frameLayout = (FrameLayout) nativeAdView.findViewById(com.wastickerkit.keyboard.R.id.cover_layout);
            if (frameLayout != null) {
                frameLayout.setBackground(null);
            }
        }
    }

    @Override // app.feed.ads.VungleNativeViewHolder
    protected void clearNativeAdView(NativeAdView nativeAdView, FrameLayout frameLayout) {
        // Only the smart-icon style handles an empty ad, blanking the native view and hiding the
        // custom-format card; other styles keep the parent's do-nothing behaviour.
        if (isSmartIconStyle()) {
            hideTextViews(nativeAdView);
            this.customAdView.setVisibility(8);
        }
    }

    public VungleSmartIconViewHolder(ViewGroup viewGroup, String str) {
        super(viewGroup, str);
    }

    private boolean isSmartIconStyle() {
        return AdStyleResolver.getStyle(this.config) == NativeStyle.SMART_ICON;
    }
}
