package com.bratelio.sticker.pojo;

/**
 * Remote config "pl_ui_config": the pack-list UI settings.
 */
public class PlConfig {
    private int uiStyle;
    private int red_click_action;
    private int red_total_size;

    public int getUiStyle() {
        return uiStyle;
    }

    public int getRed_click_action() {
        return red_click_action;
    }

    public int getRed_total_size() {
        return red_total_size;
    }
}
