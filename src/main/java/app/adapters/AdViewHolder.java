/*
 * Feed row holder for ads. bindAd asks AdViewProviderFactory for a provider that matches the ad's
 * render type, lets it bind the ad, and puts its view into the ad_parent container. It records the
 * payload's hash so that binding the same ad again leaves the row untouched.
 */
package app.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.wastickerkit.keyboard.R;

import app.ad.AdInfo;
import app.ad.AdWrapper;
import adview.AdViewProvider;
import adfactory.AdViewProviderFactory;

public class AdViewHolder extends FeedViewHolderBase {
    private ViewGroup adParent;
    /**
     * Hash code of the payload now on screen; it stays 0 until an ad has been shown.
     */
    private int adHash;

    public AdViewHolder(View itemView) {
        super(itemView);
        adParent = itemView.findViewById(R.id.ad_parent);
    }

    private boolean isSameAd(AdWrapper adWrapper) {
        // Identity is judged by hash code alone, so any payload whose hashCode equals the stored
        // value counts as already shown.
        return adWrapper != null && adWrapper.getData() != null && adWrapper.getData().hashCode() == adHash;
    }

    private void rememberAd(AdWrapper adWrapper) {
        if (adWrapper != null && adWrapper.getData() != null) {
            adHash = adWrapper.getData().hashCode();
        }
    }

    public void bindAd(AdWrapper ad) {
        // Null ads and the ad already on screen return before anything is removed, so the current
        // ad stays visible.
        if (ad == null || isSameAd(ad)) {
            return;
        }
        // The old ad is cleared before the info and provider checks, so if either is missing the
        // row ends up empty.
        adParent.removeAllViews();
        AdInfo info = ad.getAdInfo();
        if (info == null) {
            return;
        }
        // The provider is picked by the render type's hashCode; a null result means no provider
        // matches and the row stays empty.
        AdViewProvider adViewProvider = AdViewProviderFactory.create(adParent, info.getRenderType().hashCode());
        if (adViewProvider == null) {
            return;
        }
        adViewProvider.bind(ad);
        adParent.addView(adViewProvider.getView());
        // The ad is remembered only after its view is added, so an ad whose bind stopped early is
        // tried again on the next bind.
        rememberAd(ad);
    }
}
