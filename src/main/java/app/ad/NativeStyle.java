/*
 * Lists native ad layouts by the short code that follows "N_" in an ad id.
 */
package app.ad;

import text.StringUtils;

public enum NativeStyle {
    ICON("I"),
    LARGE_ICON("LI"),
    SMART_ICON("SI"),
    POSTER("P"),
    BANNER("B"),
    UNKNOW("U"),;

    String code;

    NativeStyle(String c) {
        code = c;
    }

    /**
     * "A:N_P:u1" yields POSTER and renderType "A:N_P", while "A:N_Q:u1" yields UNKNOW and
     * renderType "A:N_U".
     */
    public static NativeStyle fromCode(String code) {
        if (StringUtils.isEqual(ICON.code, code)) {
            return ICON;
        }
        if (StringUtils.isEqual(SMART_ICON.code, code)) {
            return SMART_ICON;
        }
        if (StringUtils.isEqual(LARGE_ICON.code, code)) {
            return LARGE_ICON;
        }
        if (StringUtils.isEqual(POSTER.code, code)) {
            return POSTER;
        }
        if (StringUtils.isEqual(BANNER.code, code)) {
            return BANNER;
        }
        return UNKNOW;
    }

    public String getCode() {
        return code;
    }
}
