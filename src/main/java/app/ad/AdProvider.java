/*
 * Maps the provider segment of an ad id, the part before the first colon, to a constant through a
 * short code.
 */
package app.ad;

import text.StringUtils;

public enum AdProvider {
    ADMOB("A"),
    FACEBOOK("F"),
    MOPUB("M"),
    PANGLE("P"),
    MAX("MX"),
    VUNGLE("V"),
    MINTEGRAL("MG"),
    UNKNOWN("U"),;

    private String code;

    AdProvider(String code) {
        this.code  = code;
    }

    /**
     * Matches the whole code with StringUtils.isEqual, one comparison at a time, so "MG" gives
     * MINTEGRAL and never MOPUB. "U" and any unlisted code, such as "X", fall through to UNKNOWN.
     */
    public static AdProvider fromCode(String code) {
        if (StringUtils.isEqual(ADMOB.code, code)) {
            return ADMOB;
        }
        if (StringUtils.isEqual(FACEBOOK.code, code)) {
            return FACEBOOK;
        }
        if (StringUtils.isEqual(MOPUB.code, code)) {
            return MOPUB;
        }
        if (StringUtils.isEqual(PANGLE.code, code)) {
            return PANGLE;
        }
        if (StringUtils.isEqual(MAX.code, code)) {
            return MAX;
        }
        if (StringUtils.isEqual(VUNGLE.code, code)) {
            return VUNGLE;
        }
        if (StringUtils.isEqual(MINTEGRAL.code, code)) {
            return MINTEGRAL;
        }
        return UNKNOWN;
    }

    public String getCode() {
        return code;
    }
}
