package pangle;

import app.ad.AdInfo;

/**
 * An AdInfo for Pangle (provider code "P"). No Pangle loader exists, so these ids never load.
 */
public class PangleAdInfo extends AdInfo {

    public PangleAdInfo(AdInfo info) {
        super(info);
    }
}
