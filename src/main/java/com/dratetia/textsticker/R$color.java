/*
 * Supplies 59 int color resource IDs as public compile-time constants that callers pass wherever
 * an Android color resource is expected. The values rise by one from 0x7f060435 to 0x7f06046f in
 * alphabetical order of the names, and all share the upper 16 bits 0x7f06. Because each field is a
 * static final int with a literal initializer, Java copies the value into each class that reads
 * it. A changed value therefore reaches those classes only after they are recompiled. The class
 * has no state or methods, so no call order applies.
 */
package com.dratetia.textsticker;

public final class R$color {
    /**
     * First entry; mbridge_black comes before mbridge_black_66 (0x7f060436) because the shorter
     * name sorts first when one name is a prefix of the other.
     */
    public static final int mbridge_black = 0x7f060435;
    public static final int mbridge_black_66 = 0x7f060436;
    public static final int mbridge_black_alpha_50 = 0x7f060437;
    public static final int mbridge_cm_feedback_dialog_chice_bg_pressed = 0x7f060438;
    public static final int mbridge_cm_feedback_rb_text_color_color_list = 0x7f060439;
    /**
     * The hex digits in mbridge_color_999999 are part of the identifier only; the constant's value
     * is the resource ID 0x7f06043a, not a color, so it has to be resolved through the app's
     * resources before it can be drawn.
     */
    public static final int mbridge_color_999999 = 0x7f06043a;
    public static final int mbridge_color_cc000000 = 0x7f06043b;
    public static final int mbridge_common_white = 0x7f06043c;
    /**
     * The mbridge_cpb_ entries form an unbroken run from 0x7f06043d to 0x7f060444, each _dark
     * variant sitting directly after its base name, e.g. mbridge_cpb_red at 0x7f060442 and
     * mbridge_cpb_red_dark at 0x7f060443.
     */
    public static final int mbridge_cpb_blue = 0x7f06043d;
    public static final int mbridge_cpb_blue_dark = 0x7f06043e;
    public static final int mbridge_cpb_green = 0x7f06043f;
    public static final int mbridge_cpb_green_dark = 0x7f060440;
    public static final int mbridge_cpb_grey = 0x7f060441;
    public static final int mbridge_cpb_red = 0x7f060442;
    public static final int mbridge_cpb_red_dark = 0x7f060443;
    public static final int mbridge_cpb_white = 0x7f060444;
    public static final int mbridge_dd_grey = 0x7f060445;
    public static final int mbridge_ee_grey = 0x7f060446;
    public static final int mbridge_interstitial_black = 0x7f060447;
    public static final int mbridge_interstitial_white = 0x7f060448;
    public static final int mbridge_more_offer_list_bg = 0x7f060449;
    public static final int mbridge_nativex_cta_txt_nor = 0x7f06044a;
    public static final int mbridge_nativex_cta_txt_pre = 0x7f06044b;
    public static final int mbridge_nativex_land_cta_bg_nor = 0x7f06044c;
    public static final int mbridge_nativex_por_cta_bg_nor = 0x7f06044d;
    public static final int mbridge_nativex_por_cta_bg_pre = 0x7f06044e;
    public static final int mbridge_nativex_sound_bg = 0x7f06044f;
    public static final int mbridge_purple_200 = 0x7f060450;
    public static final int mbridge_purple_500 = 0x7f060451;
    public static final int mbridge_purple_700 = 0x7f060452;
    public static final int mbridge_reward_black = 0x7f060453;
    public static final int mbridge_reward_cta_bg = 0x7f060454;
    public static final int mbridge_reward_desc_textcolor = 0x7f060455;
    public static final int mbridge_reward_endcard_hor_bg = 0x7f060456;
    public static final int mbridge_reward_endcard_land_bg = 0x7f060457;
    public static final int mbridge_reward_endcard_line_bg = 0x7f060458;
    public static final int mbridge_reward_endcard_vast_bg = 0x7f060459;
    public static final int mbridge_reward_kiloo_background = 0x7f06045a;
    public static final int mbridge_reward_layer_text_bg = 0x7f06045b;
    public static final int mbridge_reward_minicard_bg = 0x7f06045c;
    public static final int mbridge_reward_six_black_transparent = 0x7f06045d;
    public static final int mbridge_reward_six_black_transparent1 = 0x7f06045e;
    public static final int mbridge_reward_six_black_transparent2 = 0x7f06045f;
    public static final int mbridge_reward_title_textcolor = 0x7f060460;
    public static final int mbridge_reward_white = 0x7f060461;
    public static final int mbridge_splash_count_time_skip_text_color = 0x7f060462;
    public static final int mbridge_teal_200 = 0x7f060463;
    public static final int mbridge_teal_700 = 0x7f060464;
    public static final int mbridge_video_common_alertview_bg = 0x7f060465;
    /**
     * The alertview cancel and confirm button backgrounds come in _default/_pressed pairs on
     * consecutive IDs, e.g. cancel default 0x7f060466 and pressed 0x7f060467; each state is a
     * separate constant.
     */
    public static final int mbridge_video_common_alertview_cancel_button_bg_default = 0x7f060466;
    public static final int mbridge_video_common_alertview_cancel_button_bg_pressed = 0x7f060467;
    public static final int mbridge_video_common_alertview_cancel_button_textcolor = 0x7f060468;
    public static final int mbridge_video_common_alertview_confirm_button_bg_default = 0x7f060469;
    public static final int mbridge_video_common_alertview_confirm_button_bg_pressed = 0x7f06046a;
    public static final int mbridge_video_common_alertview_confirm_button_textcolor = 0x7f06046b;
    public static final int mbridge_video_common_alertview_content_textcolor = 0x7f06046c;
    public static final int mbridge_video_common_alertview_feedback_rb_bg = 0x7f06046d;
    public static final int mbridge_video_common_alertview_title_textcolor = 0x7f06046e;
    /**
     * Last color ID; 0x46f − 0x435 = 0x3a = 58 steps, which together with the first entry gives
     * the 59 constants in this class.
     */
    public static final int mbridge_white = 0x7f06046f;

    /**
     * A private constructor on a final class, with no code here calling it, leaves no way to
     * create instances, so the fields are only read statically.
     */
    private R$color() {
    }
}
