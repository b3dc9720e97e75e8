package com.bratelio.sticker.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.wastickerkit.keyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tab bar of the home screens. Each tab is a child of this layout, in the order added,
 * holding an icon, an optional label and a red dot with id {@code R.id.hint} (GONE at first).
 * Clicks are reported to the listener; the owner selects the tab with {@link #setCurrentItem}.
 */
public class MainPagerIndicator extends LinearLayout {
    private static final int COLOR_SELECTED = 0xFF222222;
    private static final int COLOR_NORMAL = 0xFF999999;
    private static final int COLOR_HINT = 0xFFFF6464;
    private static final String TAG_LABEL = "label";

    public interface IndicatorClickListener {
        /** A tap on the tab that is already current. */
        void onIndicatorSelected(View itemView, int position);

        /** Any tap on a tab. */
        void onIndicatorClick(View itemView, int position);
    }

    public interface OnIndicatorClickListener {
        /** A tap on the tab that is already current. */
        void onItemReselected(View view, int index);

        /** Any tap on a tab. */
        void onItemClick(View view, int index);
    }

    private IndicatorClickListener indicatorClickListener;
    private OnIndicatorClickListener onIndicatorClickListener;
    private boolean enableText = true;
    private int currentItem = -1;
    private final List<Boolean> selectableTabs = new ArrayList<>();

    public MainPagerIndicator(Context context) {
        this(context, null);
    }

    public MainPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public void setIndicatorClickListener(IndicatorClickListener listener) {
        this.indicatorClickListener = listener;
    }

    public void setIndicatorClickListener(OnIndicatorClickListener listener) {
        this.onIndicatorClickListener = listener;
    }

    /**
     * Shows or hides the labels of all tabs, including those added later.
     */
    public void setEnableText(boolean enable) {
        this.enableText = enable;
        for (int i = 0; i < getChildCount(); i++) {
            TextView label = getChildAt(i).findViewWithTag(TAG_LABEL);
            if (label != null) {
                label.setVisibility(enable && label.length() > 0 ? VISIBLE : GONE);
            }
        }
    }

    public void addTab(@DrawableRes int icon, @StringRes int text) {
        addItem(icon, text, true);
    }

    /**
     * A tab drawn with its icon only. A tab that is not selectable never shows the selected state.
     */
    public void addIconTab(@DrawableRes int icon, @StringRes int text, boolean selectable) {
        addItem(icon, 0, selectable);
    }

    public void addCenterTab(@DrawableRes int icon, @StringRes int text, boolean selectable) {
        addIconTab(icon, text, selectable);
    }

    public void setCurrentItem(int position) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        currentItem = position;
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            item.setSelected(i == position && i < selectableTabs.size() && selectableTabs.get(i));
        }
    }

    /**
     * Shows the tab's red dot for a count of 0 or more and hides it for a negative count.
     */
    public void setBadge(int position, long count) {
        View item = getChildAt(position);
        if (item == null) {
            return;
        }
        View hint = item.findViewById(R.id.hint);
        if (hint != null) {
            hint.setVisibility(count >= 0 ? VISIBLE : GONE);
        }
    }

    private void addItem(@DrawableRes int icon, @StringRes int text, boolean selectable) {
        Context context = getContext();
        final int position = getChildCount();

        FrameLayout item = new FrameLayout(context);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        column.setGravity(Gravity.CENTER);
        column.setDuplicateParentStateEnabled(true);

        ImageView iconView = new ImageView(context);
        iconView.setDuplicateParentStateEnabled(true);
        if (icon != 0) {
            iconView.setImageResource(icon);
        }
        column.addView(iconView, new LayoutParams(dp(24), dp(24)));

        TextView label = new TextView(context);
        label.setTag(TAG_LABEL);
        label.setDuplicateParentStateEnabled(true);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        label.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[0]},
                new int[]{COLOR_SELECTED, COLOR_NORMAL}));
        if (text != 0) {
            label.setText(text);
            // Read out (and found by text) even when the label is hidden.
            item.setContentDescription(context.getString(text));
        }
        label.setVisibility(enableText && text != 0 ? VISIBLE : GONE);
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.topMargin = dp(2);
        column.addView(label, labelParams);

        item.addView(column, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        View hint = new View(context);
        hint.setId(R.id.hint);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(COLOR_HINT);
        hint.setBackground(dot);
        hint.setVisibility(GONE);
        FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(dp(8), dp(8),
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        hintParams.topMargin = dp(6);
        hintParams.leftMargin = dp(14);
        item.addView(hint, hintParams);

        item.setOnClickListener(v -> onItemClicked(v, position));
        selectableTabs.add(selectable);
        addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    private void onItemClicked(View item, int position) {
        if (position == currentItem) {
            if (indicatorClickListener != null) {
                indicatorClickListener.onIndicatorSelected(item, position);
            }
            if (onIndicatorClickListener != null) {
                onIndicatorClickListener.onItemReselected(item, position);
            }
        }
        if (indicatorClickListener != null) {
            indicatorClickListener.onIndicatorClick(item, position);
        }
        if (onIndicatorClickListener != null) {
            onIndicatorClickListener.onItemClick(item, position);
        }
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
