package holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.ad.AdInfo;
import app.ad.AdWrapper;
import placement.AdPlacementUtils;

/**
 * A feed ad card for one placement. config (the placement's AdInfo) is set before onCreateView
 * runs, so subclasses may read it while choosing their layout.
 */
public abstract class BaseAdViewHolder {
    protected final Context context;
    protected final AdInfo config;
    protected final View itemView;

    public BaseAdViewHolder(ViewGroup parent, String placementId) {
        context = parent.getContext();
        config = AdPlacementUtils.findAdInfo(placementId);
        itemView = onCreateView(parent);
    }

    public abstract View onCreateView(ViewGroup parent);

    public View getItemView() {
        return itemView;
    }

    public abstract void bindAd(AdWrapper ad);

    /**
     * Shows the card's root again, also after a failed bind collapsed the card to height 0.
     */
    protected void bindView(AdWrapper ad, ViewGroup root) {
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (params != null && params.height == 0) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setLayoutParams(params);
        }
        if (root != null) {
            root.setVisibility(View.VISIBLE);
        }
    }

    protected void bindAdContent(AdWrapper ad, FrameLayout content) {
        if (content != null) {
            content.setVisibility(View.VISIBLE);
        }
    }

    protected void bindCoverLayout(AdWrapper ad, FrameLayout cover) {
        if (cover != null) {
            cover.setVisibility(View.VISIBLE);
        }
    }
}
