/*
 * Builds a title bar in code as a RelativeLayout holding a left panel, a title text, a right panel
 * and a bottom divider, then renders it from a Config. A Config is filled through Config.Builder
 * or TitleBarConfig.TitleBarConfigBuilder and passed to setConfig, which runs applyConfig.
 * applyConfig also runs once at the end of construction, with an empty Config. Each run empties
 * both panels and re-adds the back icon and every action in the current config's list. Title
 * placement is recomputed from the left panel's contents at that moment.
 */
package titlebar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.wastickerkit.keyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A title bar: back (or navigation) icon in the left panel {@code R.id.left_menu_pannel}, a
 * title, and the actions of its {@link Config} on the right. The nested types describe the
 * config; {@link #setConfig(Config)} applies one.
 */
public class TitleBar extends RelativeLayout {

    private final LinearLayout leftPanel;
    private final ImageView backView;
    private final TextView titleView;
    private final LinearLayout rightPanel;
    private final View divider;
    /**
     * Never null, because setConfig swaps null for a fresh Config. addAction appends to this
     * object's action list, so it also changes the Config instance the caller passed in.
     */
    private Config config = new Config();

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Construction order matters: rightPanel must exist before titleParams runs, because the
     * title's START_OF rule reads its id. applyConfig comes last, so every view it touches already
     * exists.
     */
    public TitleBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        leftPanel = new LinearLayout(context);
        // A fixed id lets the title's END_OF rule anchor to this panel.
        leftPanel.setId(R.id.left_menu_pannel);
        leftPanel.setOrientation(LinearLayout.HORIZONTAL);
        leftPanel.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_START);
        addView(leftPanel, leftParams);

        // Created once and reused; applyConfig only re-adds it to leftPanel, so its size and
        // padding are kept.
        backView = newIconView(context);

        rightPanel = new LinearLayout(context);
        // RelativeLayout rules refer to views by id, so the right panel needs one for the title's
        // START_OF rule.
        rightPanel.setId(View.generateViewId());
        rightPanel.setOrientation(LinearLayout.HORIZONTAL);
        rightPanel.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_END);
        addView(rightPanel, rightParams);

        titleView = new AppCompatTextView(context);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        // These first params assume a title that is not centred; applyConfig replaces them
        // straight after.
        addView(titleView, titleParams(false));

        divider = new View(context);
        divider.setBackgroundColor(0x1F000000);
        // The height is one raw pixel rather than dp, so the line is one pixel thick at every
        // density.
        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        dividerParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(divider, dividerParams);

        applyConfig();
    }

    public void setConfig(Config config) {
        // Null resets the bar to defaults: back icon shown, title not centred, no divider and no
        // actions.
        this.config = config == null ? new Config() : config;
        applyConfig();
    }

    /** Redraws the bar from its config; the left panel and the actions are rebuilt. */
    public void applyConfig() {
        // A null colour means unset, so the bar keeps whatever background or text colour it
        // already had.
        if (config.backgroundColor != null) {
            setBackgroundColor(config.backgroundColor);
        }
        if (config.titleColor != null) {
            titleView.setTextColor(config.titleColor);
        }
        divider.setVisibility(config.showDivider ? VISIBLE : GONE);

        // Both panels are cleared before they are refilled, so calling applyConfig repeatedly
        // never duplicates views.
        leftPanel.removeAllViews();
        if (config.backVisible) {
            // A backIcon of 0 means none was chosen and falls back to ic_back. A null listener
            // leaves the icon without click handling.
            backView.setImageResource(config.backIcon != 0 ? config.backIcon : R.drawable.ic_back);
            backView.setOnClickListener(config.backListener);
            leftPanel.addView(backView);
        }
        // This must follow the refill of the left panel, because titleParams picks the start
        // margin from its child count.
        titleView.setLayoutParams(titleParams(config.titleCentered));

        rightPanel.removeAllViews();
        for (Action action : config.actions) {
            attach(action);
        }
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void addAction(Action action) {
        if (action == null) {
            return;
        }
        // The action is stored in the config as well as shown, so a later applyConfig keeps it.
        config.actions.add(action);
        attach(action);
    }

    /**
     * A view can have only one parent, and addView throws if it already has one. Detaching first
     * lets an Action be reattached on every applyConfig or moved from another bar.
     */
    private void attach(Action action) {
        View view = action.getView();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        rightPanel.addView(view);
    }

    /**
     * A centred title ignores both panels and may overlap them; otherwise it sits between the two
     * panels. Example at density 2.0: with a back icon present the start margin is dp(4) = 8 px,
     * and with an empty left panel it is dp(16) = 32 px.
     */
    private LayoutParams titleParams(boolean centered) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        if (centered) {
            params.addRule(CENTER_IN_PARENT);
        } else {
            params.addRule(END_OF, R.id.left_menu_pannel);
            params.addRule(START_OF, rightPanel.getId());
            params.setMarginStart(leftPanel.getChildCount() == 0 ? dp(16) : dp(4));
        }
        return params;
    }

    private int dp(float value) {
        // Rounds to the nearest pixel; for example, 16 dp at density 2.625 gives 42 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Static so IconAction can call it inside its super(...) argument, where no instance exists
     * yet.
     */
    private static ImageView newIconView(Context context) {
        ImageView view = new AppCompatImageView(context);
        // A 48 dp square with 12 dp padding leaves 24 dp for the drawable. At density 3.0 that is
        // 144 px with 36 px of padding.
        int size = Math.round(48 * context.getResources().getDisplayMetrics().density);
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        view.setPadding(padding, padding, padding, padding);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        view.setBackgroundColor(Color.TRANSPARENT);
        return view;
    }

    /** A view on the right of the bar. */
    public static class Action {
        private final View view;

        /**
         * Protected, so actions are created only through subclasses such as IconAction.
         */
        protected Action(View view) {
            this.view = view;
        }

        public View getView() {
            return view;
        }

        /**
         * Sets the listener on the view itself, so it works whether the action is attached before
         * or after this call.
         */
        public void setOnClickListener(View.OnClickListener listener) {
            view.setOnClickListener(listener);
        }
    }

    /** Same as {@link Action}, under the name some callers use. */
    public static class TitleBarMenuItem extends Action {
        protected TitleBarMenuItem(View view) {
            super(view);
        }
    }

    /** Same as {@link Action}, under the name some callers use. */
    public static class MenuItem extends TitleBarMenuItem {
        protected MenuItem(View view) {
            super(view);
        }
    }

    /** An action showing one drawable. */
    public static class IconAction extends MenuItem {
        public IconAction(Context context, @DrawableRes int icon) {
            // The icon view has to be built before super returns; the drawable is set on it
            // afterwards.
            super(newIconView(context));
            ((ImageView) getView()).setImageResource(icon);
        }
    }

    /**
     * Behaves exactly like IconAction and only adds another class name for callers.
     */
    public static class ImageMenuItem extends IconAction {
        public ImageMenuItem(Context context, @DrawableRes int icon) {
            super(context, icon);
        }
    }

    /**
     * Identical to IconAction apart from its name.
     */
    public static class IconMenuItem extends IconAction {
        public IconMenuItem(Context context, @DrawableRes int icon) {
            super(context, icon);
        }
    }

    /**
     * A holder read by TitleBar.applyConfig; its package-private fields are filled through the two
     * builders. Defaults: back icon shown, title not centred, no divider and no actions.
     */
    public static class Config {
        /**
         * Boxed, so that null can mean keep the view's current colour.
         */
        Integer backgroundColor;
        Integer titleColor;
        /**
         * 0 means no icon was chosen, and applyConfig then uses ic_back.
         */
        @DrawableRes int backIcon;
        boolean backVisible = true;
        View.OnClickListener backListener;
        boolean titleCentered;
        boolean showDivider;
        /**
         * The reference is final but the list is mutable: both builders and TitleBar.addAction
         * append to it.
         */
        final List<Action> actions = new ArrayList<>();

        /**
         * Each builder wraps one Config, and build returns that same instance, so setters called
         * after build still change it.
         */
        public static class Builder {
            private final Config config = new Config();

            public Builder setBackgroundColor(int color) {
                config.backgroundColor = color;
                return this;
            }

            public Builder setTitleColor(int color) {
                config.titleColor = color;
                return this;
            }

            public Builder setBackIcon(@DrawableRes int icon) {
                config.backIcon = icon;
                return this;
            }

            public Builder setBackVisible(boolean visible) {
                config.backVisible = visible;
                return this;
            }

            public Builder setOnBackClickListener(View.OnClickListener listener) {
                config.backListener = listener;
                return this;
            }

            /**
             * Another name for setOnBackClickListener.
             */
            public Builder setBackListener(View.OnClickListener listener) {
                return setOnBackClickListener(listener);
            }

            /** The navigation icon is the back slot; it shows the menu icon unless a back icon is set. */
            public Builder setNavigationClickListener(View.OnClickListener listener) {
                return setOnBackClickListener(listener);
            }

            /**
             * Sets the menu icon only when no icon has been chosen yet. A setBackIcon call made
             * earlier therefore wins, and one made later replaces ic_menu. Visibility changes
             * exactly as with setBackVisible.
             */
            public Builder setNavigationVisible(boolean visible) {
                config.backVisible = visible;
                if (config.backIcon == 0) {
                    config.backIcon = R.drawable.ic_menu;
                }
                return this;
            }

            /**
             * Null is ignored, so callers can pass an optional action without checking it.
             */
            public Builder addAction(Action action) {
                if (action != null) {
                    config.actions.add(action);
                }
                return this;
            }

            public Builder addMenu(Action action) {
                return addAction(action);
            }

            /** Replaces the actions with this one; null leaves none. */
            public Builder setAction(@Nullable Action action) {
                // Clearing before addAction is what makes this a replace rather than an append.
                config.actions.clear();
                return addAction(action);
            }

            public Config build() {
                return config;
            }
        }
    }

    /**
     * A Config with a second builder that uses different fluent names. Only this builder can set
     * titleCentered and showDivider; TitleBar treats it like any Config.
     */
    public static class TitleBarConfig extends Config {

        public static class TitleBarConfigBuilder {
            /**
             * As with Config.Builder, build returns this same instance.
             */
            private final TitleBarConfig config = new TitleBarConfig();

            public TitleBarConfigBuilder setBackgroundColor(int color) {
                config.backgroundColor = color;
                return this;
            }

            public TitleBarConfigBuilder backgroundColor(int color) {
                return setBackgroundColor(color);
            }

            public TitleBarConfigBuilder setTitleColor(int color) {
                config.titleColor = color;
                return this;
            }

            public TitleBarConfigBuilder titleColor(int color) {
                return setTitleColor(color);
            }

            public TitleBarConfigBuilder setBackIcon(@DrawableRes int icon) {
                config.backIcon = icon;
                return this;
            }

            public TitleBarConfigBuilder backIcon(@DrawableRes int icon) {
                return setBackIcon(icon);
            }

            /**
             * Same as Config.Builder.setBackVisible. There is no navigation variant here, so the
             * default icon stays ic_back.
             */
            public TitleBarConfigBuilder showBack(boolean visible) {
                config.backVisible = visible;
                return this;
            }

            public TitleBarConfigBuilder setOnBackClickListener(View.OnClickListener listener) {
                config.backListener = listener;
                return this;
            }

            public TitleBarConfigBuilder backListener(View.OnClickListener listener) {
                return setOnBackClickListener(listener);
            }

            public TitleBarConfigBuilder addMenuItem(Action action) {
                if (action != null) {
                    config.actions.add(action);
                }
                return this;
            }

            /**
             * Only this builder can set this; through Config.Builder it stays false.
             */
            public TitleBarConfigBuilder setTitleCentered(boolean centered) {
                config.titleCentered = centered;
                return this;
            }

            /**
             * Also set only here; the divider is a one-pixel line along the bottom.
             */
            public TitleBarConfigBuilder setShowDivider(boolean show) {
                config.showDivider = show;
                return this;
            }

            public TitleBarConfig build() {
                return config;
            }
        }
    }
}
