/*
 * A CardView that is always clickable and focusable, because the one- and two-argument
 * constructors chain to the three-argument one.
 */
package com.bratelio.sticker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

/** A clickable card used as a button. */
public class CardBtn extends CardView {

    public CardBtn(Context context) {
        this(context, null);
    }

    public CardBtn(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardBtn(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set after super, so these win over any clickable or focusable values that the layout
        // attributes gave.
        setClickable(true);
        setFocusable(true);
    }
}
