/*
 * Puts a banner AdView carried by the wrapper into a host layout and centres it there, and can
 * also destroy the banner or report whether a wrapper holds one. Both render and destroy cast
 * getData() to AdView without checking it, so canRender is the gate that callers pass first.
 */
package ad.render;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.AdView;

import ads.facebook.FbAdItem;
import app.ad.AdWrapper;
import render.AdRender;

public class BannerAdRender extends AdRender {

    @Override
    public void render(Context context, ViewGroup parentLayout, View adView, AdWrapper item, String paid) {
        AdView adView2 = (AdView) item.getData();
        // An Android view can have only one parent, so the banner is detached from any earlier
        // container before addView; otherwise addView would throw IllegalStateException.
        if (adView2.getParent() != null) {
            ((ViewGroup)adView2.getParent()).removeAllViews();
        }
        // Index 0 makes the banner the first child, so it is drawn beneath any views that
        // parentLayout already holds.
        parentLayout.addView(adView2, 0);

        ViewGroup.LayoutParams layoutParams = adView2.getLayoutParams();
        // The params class follows parentLayout's class, so centring is set for each of the three
        // layout kinds; under any other parent the banner keeps its default placement.
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams)layoutParams).gravity = Gravity.CENTER;
        } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams)layoutParams).addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (layoutParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams)layoutParams).gravity = Gravity.CENTER;
        }
        parentLayout.requestLayout();

    }

    @Override
    public void destroy(AdWrapper toDestroy) {
        ((AdView) toDestroy.getData()).destroy();
    }

    @Override
    public boolean canRender(AdWrapper item) {
        return item instanceof FbAdItem && item.getData() instanceof AdView;
    }
}
