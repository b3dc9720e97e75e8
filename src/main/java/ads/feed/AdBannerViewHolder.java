/*
 * Displays a loaded banner ad inside a feed card. bindAd takes the banner view out of the wrapper
 * and moves it into the card's content layout at its own size, centred. It then lays a grey ad
 * badge over the banner's top-start corner. bindView from the base holder runs before the content
 * is rebuilt.
 */
package ads.feed;

import app.sticker.ViewUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.calrolin.common.utils.DpUtils;
import com.wastickerkit.keyboard.R;

import app.ad.AdWrapper;
import holder.BaseAdViewHolder;

public class AdBannerViewHolder extends BaseAdViewHolder {
    private FrameLayout root;
    protected RelativeLayout contentView;

    public AdBannerViewHolder(ViewGroup parent, String placementId) {
        super(parent, placementId);

        root = itemView.findViewById(R.id.root);
        contentView = itemView.findViewById(R.id.content_view);
    }

    @Override
    public void bindAd(AdWrapper adData) {
        // Anything other than an AdView wrapper leaves the card as it was.
        if(null != adData && adData.getData() instanceof AdView) {
            AdView ad = (AdView) adData.getData();

            // Android refuses to add a view that already has a parent, so a banner reused from an
            // earlier card is detached first; this empties that whole previous container.
            if (null != ad.getParent()) {
                ((ViewGroup)ad.getParent()).removeAllViews();
            }

            bindView(adData, root);

            AdSize size = ad.getAdSize();

            // The ad's own dp size becomes fixed pixel params, so the banner keeps its size
            // instead of stretching to the card width.
            int width = DpUtils.dpToPx(size.getWidth());
            int height = DpUtils.dpToPx(size.getHeight());
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(width, height);
            adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            // The badge rules below refer to this id, so it must be set before both views are
            // added.
            ad.setId(R.id.ad_real_view);

            ImageView mark = new ImageView(context);
            mark.setImageResource(R.drawable.ads_badge_grey);
            RelativeLayout.LayoutParams markParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            markParams.addRule(RelativeLayout.ALIGN_START, R.id.ad_real_view);
            markParams.addRule(RelativeLayout.ALIGN_TOP, R.id.ad_real_view);



            // Drops the previous banner and badge when the holder is recycled.
            contentView.removeAllViews();

            int padding = ViewUtils.getDimenSize(R.dimen.common_5);
            contentView.setPadding(0, padding, 0, padding);

            contentView.addView(ad, adParams);
            contentView.addView(mark, markParams);
        }
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.ads_feed_common_banner_card, parent, false);
    }
}
