package mintegral;

import app.ad.AdInfo;

/**
 * An AdInfo for Mintegral (provider code "MG"). No Mintegral loader exists, so these ids never
 * load.
 */
public class MintegralAdInfo extends AdInfo {

    public MintegralAdInfo(AdInfo info) {
        super(info);
    }
}
