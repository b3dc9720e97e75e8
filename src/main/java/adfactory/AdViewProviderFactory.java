/*
 * Turns an int render-type key back into the view of a feed ad. A lazily built static table maps
 * the hashCode of every provider-code:B_size and provider-code:N_style string back to that string.
 * create looks up the key, splits the string into provider and kind, and returns one of two
 * providers. A HolderProvider builds its card on the first bind and reuses it after that. A
 * RenderedProvider has its container from the start and has AdRenderer draw into it on each bind.
 * Callers bind before relying on getView, since a HolderProvider has no view until then.
 */
package adfactory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.wastickerkit.keyboard.R;

import java.util.HashMap;
import java.util.Map;

import adrender.AdRenderer;
import ads.feed.AdBannerViewHolder;
import ads.feed.AdMobImplViewHolder;
import ads.feed.AdSmartIconViewHolder;
import adview.AdViewProvider;
import app.ad.AdProvider;
import app.ad.AdWrapper;
import app.ad.BannerSize;
import app.ad.NativeStyle;
import app.feed.ads.VungleBannerViewHolder;
import app.feed.ads.VungleNativeViewHolder;
import app.feed.ads.VungleSmartIconViewHolder;
import holder.BaseAdViewHolder;

/**
 * Picks the view of a feed ad from the hashCode of its render type ("A:B_SB", "V:N_SI", ...):
 * AdMob and Vungle banners and natives get their feed cards, banners and natives of the other
 * providers are drawn by AdRenderer. Other ad types have no feed view.
 */
public class AdViewProviderFactory {

    /**
     * Assigned once, and only after every entry is in, so readers never see a partly filled table.
     */
    private static volatile Map<Integer, String> renderTypes;

    /**
     * Two threads may race here and each build a table; both come from the same enums and are
     * equal, so whichever is published last serves.
     */
    private static Map<Integer, String> renderTypes() {
        Map<Integer, String> types = renderTypes;
        if (types == null) {
            types = new HashMap<>();
            for (AdProvider provider : AdProvider.values()) {
                String prefix = provider.getCode() + ":";
                for (BannerSize size : BannerSize.values()) {
                    types.put((prefix + "B_" + size.getCode()).hashCode(), prefix + "B_" + size.getCode());
                }
                for (NativeStyle style : NativeStyle.values()) {
                    types.put((prefix + "N_" + style.getCode()).hashCode(), prefix + "N_" + style.getCode());
                }
            }
            renderTypes = types;
        }
        return types;
    }

    /** Null when the render type is not a banner or native one. */
    public static AdViewProvider create(ViewGroup parent, int renderTypeHash) {
        String renderType = renderTypes().get(renderTypeHash);
        if (renderType == null) {
            return null;
        }
        // For "V:N_SI" the parts are "V" and "N_SI"; substring(2) drops the two-character "N_"
        // marker, leaving "SI" as the style code.
        String[] parts = renderType.split(":");
        AdProvider provider = AdProvider.fromCode(parts[0]);
        boolean banner = parts[1].startsWith("B_");
        NativeStyle style = banner ? null : NativeStyle.fromCode(parts[1].substring(2));
        // Banners leave style null, so iconCard is false for them; only these three native styles
        // get the icon card holders.
        boolean iconCard = style == NativeStyle.ICON || style == NativeStyle.SMART_ICON || style == NativeStyle.LARGE_ICON;
        if (provider == AdProvider.ADMOB) {
            if (banner) {
                return new HolderProvider(parent, AdBannerViewHolder::new);
            }
            return new HolderProvider(parent, iconCard ? AdSmartIconViewHolder::new : AdMobImplViewHolder::new);
        }
        if (provider == AdProvider.VUNGLE) {
            if (banner) {
                return new HolderProvider(parent, VungleBannerViewHolder::new);
            }
            return new HolderProvider(parent, iconCard ? VungleSmartIconViewHolder::new : VungleNativeViewHolder::new);
        }
        // Every other provider is drawn by AdRenderer, and isNative is true exactly for N_ render
        // types.
        return new RenderedProvider(parent, !banner);
    }

    private interface HolderFactory {
        BaseAdViewHolder create(ViewGroup parent, String placementId);
    }

    /** A feed card built for the ad's placement when the ad is bound. */
    private static class HolderProvider implements AdViewProvider {
        private final ViewGroup parent;
        private final HolderFactory factory;
        /**
         * Null until the first bind; after that the holder stays tied to the placement id of the
         * first ad bound.
         */
        private BaseAdViewHolder holder;

        HolderProvider(ViewGroup parent, HolderFactory factory) {
            this.parent = parent;
            this.factory = factory;
        }

        @Override
        public void bind(AdWrapper ad) {
            if (holder == null) {
                holder = factory.create(parent, ad.getPid());
            }
            holder.bindAd(ad);
        }

        @Override
        public View getView() {
            return holder == null ? null : holder.getItemView();
        }
    }

    /** A container AdRenderer draws the ad into; natives are bound into the popup native layout. */
    private static class RenderedProvider implements AdViewProvider {
        private final FrameLayout container;
        private final boolean isNative;

        RenderedProvider(ViewGroup parent, boolean isNative) {
            // Built eagerly, so getView returns the same non-null container both before and after
            // any bind.
            container = new FrameLayout(parent.getContext());
            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.isNative = isNative;
        }

        @Override
        public void bind(AdWrapper ad) {
            // A fresh native layout is inflated on each bind without attaching it, then handed to
            // AdRenderer; banners pass null instead.
            View nativeView = isNative
                    ? LayoutInflater.from(container.getContext()).inflate(R.layout.ads_popup_native_view, container, false)
                    : null;
            AdRenderer.render(container.getContext(), container, nativeView, ad, ad.getPid());
        }

        @Override
        public View getView() {
            return container;
        }
    }
}
