/*
 * Maps the type segment of an ad id, minus any variant, to an ad format through a short code.
 */
package app.ad;

import text.StringUtils;

public enum AdType {
    BANNER("B"), INTERSTITIAL("I"), NATIVE("N"), REWARD("R"), REWARD_INTERSTITIAL("RI"), UNKNOWN("U"), OPENAPP("O");

    private String code;

    AdType(String code) {
        this.code  = code;
    }

    /**
     * Each comparison is exact, so "RI" gives REWARD_INTERSTITIAL rather than REWARD; "U" or any
     * unmatched code gives UNKNOWN.
     */
    public static AdType fromCode(String code) {
        if (StringUtils.isEqual(BANNER.code, code)) {
            return BANNER;
        }
        if (StringUtils.isEqual(INTERSTITIAL.code, code)) {
            return INTERSTITIAL;
        }
        if (StringUtils.isEqual(NATIVE.code, code)) {
            return NATIVE;
        }
        if (StringUtils.isEqual(REWARD.code, code)) {
            return REWARD;
        }
        if (StringUtils.isEqual(OPENAPP.code, code)) {
            return OPENAPP;
        }
        if (StringUtils.isEqual(REWARD_INTERSTITIAL.code, code)) {
            return REWARD_INTERSTITIAL;
        }
        return UNKNOWN;
    }

    public String getCode() {
        return code;
    }
}
