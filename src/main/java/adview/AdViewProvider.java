package adview;

import android.view.View;

import app.ad.AdWrapper;

/**
 * Builds the view of a feed ad: bind the ad first, then take its view.
 */
public interface AdViewProvider {

    void bind(AdWrapper ad);

    View getView();
}
