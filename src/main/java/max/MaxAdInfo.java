package max;

import app.ad.AdInfo;

/**
 * An AdInfo served by AppLovin MAX (provider code "MX").
 */
public class MaxAdInfo extends AdInfo {

    public MaxAdInfo(AdInfo info) {
        super(info);
    }
}
