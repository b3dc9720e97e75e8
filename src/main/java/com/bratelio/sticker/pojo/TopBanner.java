package com.bratelio.sticker.pojo;

/**
 * One entry of the home page's top banner, filled from the "banners" array of banner_conf.
 */
public class TopBanner {
    public BannerType bannerType = BannerType.NORMAL;
    public MediaType mediaType = MediaType.IMAGE;
    public String mediaUrl;
    public String videoCoverUrl;
    public String clickUrl;
    /** Package the banner advertises; an installed one hides an AD banner. */
    public String pkgName;
    public String title;
    public String actionText;

    public enum BannerType {
        NORMAL(0),
        AD(1);

        private final int value;

        BannerType(int value) {
            this.value = value;
        }

        /** Unknown values give NORMAL. */
        public static BannerType from(int value) {
            for (BannerType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return NORMAL;
        }
    }

    public enum MediaType {
        IMAGE("image"),
        VIDEO("video");

        private final String value;

        MediaType(String value) {
            this.value = value;
        }

        /** Compared ignoring case; unknown or null values give IMAGE. */
        public static MediaType from(String value) {
            for (MediaType type : values()) {
                if (type.value.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return IMAGE;
        }
    }
}
