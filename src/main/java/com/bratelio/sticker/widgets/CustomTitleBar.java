/*
 * Adds no behaviour of its own; each constructor passes its arguments straight to the matching
 * TitleBar constructor.
 */
package com.bratelio.sticker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import titlebar.TitleBar;

/** The title bar the activity layouts use; see {@link TitleBar}. */
public class CustomTitleBar extends TitleBar {

    /**
     * Every constructor just delegates, so any change to TitleBar's setup applies here unchanged.
     */
    public CustomTitleBar(Context context) {
        super(context);
    }

    public CustomTitleBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTitleBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
