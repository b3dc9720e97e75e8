/*
 * Lists banner variants, each with the short code that follows "B_" in an ad id's type segment and
 * in AdInfo's renderType.
 */
package app.ad;

import text.StringUtils;

public enum BannerSize {

    BANNER("B"),
    LARGE_BANNER("LB"),
    MEDIUM_BANNER("MB"),
    INLINE_BANNER("IB"),
    SMART_BANNER("SB"),
    NATIVE_BANNER("NB"),
    COLLAPSIBLE_BANNER("CB"),
    UNKNOW("U");

    String code;

    BannerSize(String code) {
        this.code = code;
    }

    /**
     * Each code must match exactly; anything unmatched, including "U", gives UNKNOW. So
     * "A:B_ZZ:u1" parses to UNKNOW with renderType "A:B_U". The code field is package-visible as
     * well as returned by getCode.
     */
    public static BannerSize fromCode(String code) {
        if (StringUtils.isEqual(BANNER.code, code)) {
            return BANNER;
        }
        if (StringUtils.isEqual(LARGE_BANNER.code, code)) {
            return LARGE_BANNER;
        }
        if (StringUtils.isEqual(MEDIUM_BANNER.code, code)) {
            return MEDIUM_BANNER;
        }
        if (StringUtils.isEqual(INLINE_BANNER.code, code)) {
            return INLINE_BANNER;
        }
        if (StringUtils.isEqual(SMART_BANNER.code, code)) {
            return SMART_BANNER;
        }
        if (StringUtils.isEqual(NATIVE_BANNER.code, code)) {
            return NATIVE_BANNER;
        }
        if (StringUtils.isEqual(COLLAPSIBLE_BANNER.code, code)) {
            return COLLAPSIBLE_BANNER;
        }
        return UNKNOW;
    }

    public String getCode() {
        return code;
    }
}
