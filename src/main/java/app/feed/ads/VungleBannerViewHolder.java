/*
 * Shows an ad whose payload is a VungleBanner inside a recycled feed card. onCreateView inflates
 * the card, and the constructor finds its root and content container. bindAd then detaches the
 * banner from any earlier parent, sizes it from the ad's VungleAdConfig, and adds it centred
 * horizontally with a badge pinned to its top-start corner. A null ad or any other payload type
 * leaves the card as it was.
 */
package app.feed.ads;

import app.sticker.ViewUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calrolin.common.utils.DpUtils;
import com.vungle.warren.AdConfig;
import com.vungle.warren.VungleBanner;
import com.wastickerkit.keyboard.R;

import app.ad.AdWrapper;
import ads.config.VungleAdConfig;
import holder.BaseAdViewHolder;

public class VungleBannerViewHolder extends BaseAdViewHolder {
    private FrameLayout rootView;
    protected RelativeLayout contentView;

    public VungleBannerViewHolder(ViewGroup viewGroup, String str) {
        super(viewGroup, str);
        this.rootView = (FrameLayout) this.itemView.findViewById(R.id.root);
        this.contentView = (RelativeLayout) this.itemView.findViewById(R.id.content_view);
    }

    @Override // BaseAdViewHolder
    public void bindAd(AdWrapper ad) {
        if (ad != null && (ad.getData() instanceof VungleBanner)) {
            VungleBanner vungleBanner = (VungleBanner) ad.getData();
            // A view can have only one parent, so addView below would throw if the banner were
            // still attached. This removeAllViews also drops any other children of that old
            // parent.
            if (vungleBanner.getParent() != null) {
                ((ViewGroup) vungleBanner.getParent()).removeAllViews();
            }
            bindView(ad, this.rootView);
            // Assumes getAdInfo holds a VungleAdConfig; any other type makes this cast throw. The
            // banner's width and height come from its ad size and pass through DpUtils.dp before
            // use as layout sizes.
            VungleAdConfig vungleAdConfig = (VungleAdConfig) ad.getAdInfo();
            AdConfig.AdSize vungleAdSize = vungleAdConfig.toVungleAdSize();
            int dp = DpUtils.dp(vungleAdSize.getWidth());
            int dp2 = DpUtils.dp(vungleAdSize.getHeight());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dp, dp2);
            // Rule 14 is RelativeLayout.CENTER_HORIZONTAL.
            layoutParams.addRule(14);
            // The id must be set before the badge rules refer to it. Rules 18 and 6 are
            // ALIGN_START and ALIGN_TOP, so the wrap-content badge sits on the banner's top-start
            // corner.
            vungleBanner.setId(R.id.ad_real_view);
            ImageView imageView = new ImageView(this.context);
            imageView.setImageResource(R.drawable.ads_badge_grey);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(-2, -2);
            layoutParams2.addRule(18, R.id.ad_real_view);
            layoutParams2.addRule(6, R.id.ad_real_view);
            // Clears the previous bind's banner and badge, since the holder is reused for other
            // ads.
            this.contentView.removeAllViews();
            int dimenSize = ViewUtils.getDimenSize(R.dimen.common_5);
            this.contentView.setPadding(0, dimenSize, 0, dimenSize);
            this.contentView.addView(vungleBanner, layoutParams);
            this.contentView.addView(imageView, layoutParams2);
        }
    }

    @Override // BaseAdViewHolder
    public View onCreateView(ViewGroup viewGroup) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ads_feed_common_banner_card, viewGroup, false);
    }
}
