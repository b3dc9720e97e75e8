package com.bratelio.sticker.pojo;

/**
 * One entry of the remote config "sl_ui_config": the sticker-list UI settings for the list named
 * by key.
 */
public class SlConfig {
    private String key;
    private int uiStyle;
    private int sl_column_count;

    public String getKey() {
        return key;
    }

    public int getUiStyle() {
        return uiStyle;
    }

    public int getSl_column_count() {
        return sl_column_count;
    }
}
