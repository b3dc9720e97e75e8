/*
 * getItemOffsets reserves a strip below each row except the last, and onDraw paints the divider
 * into that strip. Both use the same last-row test and height(), so the divider fills exactly the
 * space that was reserved.
 */
package com.bratelio.sticker.widgets;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the divider below every row but the last, inset from the left and right edges.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * The height floor: a drawable with no intrinsic height reports -1, and max(-1, 1) still gives
     * a 1px line.
     */
    private static final int HEIGHT_PX = 1;
    private final Drawable divider;
    private final int leftInset;
    private final int rightInset;

    public DividerDecoration(Drawable divider, int leftInset, int rightInset) {
        this.divider = divider;
        this.leftInset = leftInset;
        this.rightInset = rightInset;
    }

    private int height() {
        return Math.max(divider.getIntrinsicHeight(), HEIGHT_PX);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With 5 items, positions 0-3 get a bottom offset and position 4 gets 0; a view with no
        // adapter position (-1) also counts as not last.
        outRect.set(0, 0, 0, position < state.getItemCount() - 1 ? height() : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft() + leftInset;
        // The divider spans the padded width minus both insets.
        int right = parent.getWidth() - parent.getPaddingRight() - rightInset;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Matches the getItemOffsets test, so no divider is drawn where no space was reserved.
            if (parent.getChildAdapterPosition(child) >= state.getItemCount() - 1) {
                continue;
            }
            // The divider starts at the child's bottom edge, which is where the reserved offset
            // begins.
            int top = child.getBottom();
            divider.setBounds(left, top, right, top + height());
            divider.draw(c);
        }
    }
}
