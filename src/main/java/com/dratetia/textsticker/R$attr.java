/*
 * Holds six int attribute resource IDs as compile-time constants, numbered one apart from
 * 0x7f040481 to 0x7f040486 in the alphabetical order of their names.
 */
package com.dratetia.textsticker;

public final class R$attr {
    public static final int mbridge_click = 0x7f040481;
    public static final int mbridge_data = 0x7f040482;
    public static final int mbridge_effect = 0x7f040483;
    public static final int mbridge_effect_strategy = 0x7f040484;
    public static final int mbridge_report = 0x7f040485;
    public static final int mbridge_strategy = 0x7f040486;

    private R$attr() {
    }
}
