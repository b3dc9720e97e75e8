package com.bratelio.sticker.ads.proxy;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The context a collapsible banner is created with. It wraps the context it is given.
 */
public class ActivityContextProxy extends ContextWrapper {

    public ActivityContextProxy(Context base) {
        super(base);
    }
}
