/*
 * Supplies 11 int dimension resource IDs, all sharing the mbridge_video_common_alertview_ prefix,
 * as compile-time constants numbered one apart from 0x7f0703c5 to 0x7f0703cf in name order.
 */
package com.dratetia.textsticker;

public final class R$dimen {
    public static final int mbridge_video_common_alertview_bg_padding = 0x7f0703c5;
    public static final int mbridge_video_common_alertview_button_height = 0x7f0703c6;
    public static final int mbridge_video_common_alertview_button_margintop = 0x7f0703c7;
    public static final int mbridge_video_common_alertview_button_radius = 0x7f0703c8;
    public static final int mbridge_video_common_alertview_button_textsize = 0x7f0703c9;
    public static final int mbridge_video_common_alertview_button_width = 0x7f0703ca;
    public static final int mbridge_video_common_alertview_content_margintop = 0x7f0703cb;
    public static final int mbridge_video_common_alertview_content_size = 0x7f0703cc;
    /**
     * The maxwidth (0x7f0703cd) and minwidth (0x7f0703ce) entries are independent IDs; nothing in
     * this class ties one to the other or checks that one is smaller.
     */
    public static final int mbridge_video_common_alertview_contentview_maxwidth = 0x7f0703cd;
    public static final int mbridge_video_common_alertview_contentview_minwidth = 0x7f0703ce;
    public static final int mbridge_video_common_alertview_title_size = 0x7f0703cf;

    private R$dimen() {
    }
}
