/*
 * Renders an AppLovin MAX banner held by a MaxAdWrapper inside a host container. canHandle picks
 * wrappers whose data is a MaxAdView, show does all view work in a task posted to the UI thread,
 * and destroy releases the view. The banner is detached from any previous parent, sized adaptively
 * for smart banners or from its ad format otherwise, centered according to the container's layout
 * type, and then reported to AdManager as shown.
 */
package sticker.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.calrolin.common.utils.DpUtils;
import app.sticker.ThreadUtils;

import adrender.AdAdapter;
import admanager.AdManager;
import app.ad.AdWrapper;
import app.ad.BannerSize;
import maxads.MaxAdWrapper;
import tasks.UiTask;

public class BannerAdAdapter extends AdAdapter {

    @Override
    public void destroy(AdWrapper adWrapper) {
        MaxAdView maxAdView = (MaxAdView) adWrapper.getData();
        maxAdView.destroy();
    }

    @Override
    public boolean canHandle(AdWrapper adWrapper) {
        return adWrapper instanceof MaxAdWrapper && adWrapper.getData() instanceof MaxAdView;
    }

    @Override
    public void show(final Context context, final ViewGroup container, final View host, final AdWrapper adWrapper, final String adPosition) {
        ThreadUtils.postUi(new UiTask() {

            @Override
            public void run() {
                MaxAdView adView = (MaxAdView) adWrapper.getData();

                // A view may have only one parent, so the old parent is emptied first; this
                // removes every child of that parent, not only the banner.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeAllViews();
                }
                adView.setBackgroundColor(Color.WHITE);
                // Both stay 0 for a smart banner when context is not an Activity, so the view is
                // then added with zero size and without the adaptive flag.
                int width = 0, height = 0;
                if (adWrapper.getAdInfo().getBannerSize() == BannerSize.SMART_BANNER) {
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        // -1 is MATCH_PARENT, so the banner takes the full width, and its height
                        // is the adaptive banner height for this activity converted from dp to
                        // pixels.
                        width = -1;
                        height = DpUtils.dpToPx(MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight());
                        adView.setExtraParameter("adaptive_banner", "true");
                    }
                } else {
                    AppLovinSdkUtils.Size size = adView.getAdFormat().getSize();
                    width = DpUtils.dpToPx(size.getWidth());
                    height = DpUtils.dpToPx(size.getHeight());
                }

                container.removeAllViews();
                container.addView(adView, new ViewGroup.LayoutParams(width, height));
                ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();

                // The container turns the plain params into its own LayoutParams subtype, so the
                // centering rule is chosen by the container's type; other container types leave
                // the banner uncentered.
                if (layoutParams instanceof FrameLayout.LayoutParams) {
                    ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
                } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_IN_PARENT);
                } else if (layoutParams instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
                }

                container.requestLayout();
                // The banner is reported as shown only after it is attached and a layout pass has
                // been requested.
                AdManager.getInstance().onAdShown(adWrapper);
            }

        }, 0, 0);
    }
}
