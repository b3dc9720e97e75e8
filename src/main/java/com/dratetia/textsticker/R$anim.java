/*
 * Holds two int animation resource IDs as compile-time constants, read statically; the class is
 * never instantiated.
 */
package com.dratetia.textsticker;

public final class R$anim {
    public static final int mbridge_reward_activity_open = 0x7f010038;
    public static final int mbridge_reward_activity_stay = 0x7f010039;

    private R$anim() {
    }
}
