/*
 * Small view and resource helpers that mostly read resources through AppContext. Several of them
 * turn failures into a neutral result (true for a dead activity, null, 0 or an empty string)
 * instead of throwing. A view tag stores the last click time for repeat-click filtering, and
 * getKeyboardHeight sizes the keyboard from display metrics.
 */
package app.sticker;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuInflater;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calrolin.common.utils.RandomUtils;
import com.calrolin.libs.common.R;

import java.lang.reflect.Field;

import db.AppContext;
import logging.Logger;

public class ViewUtils {
    /**
     * Null, or a check that throws, counts as dead; a context that is not an Activity is always
     * treated as alive.
     */
    public static boolean isActivityDead(Context context) {
        if (context == null) {
            return true;
        }
        try {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isFinishing()) {
                    return true;
                }
                if (activity.isDestroyed()) {
                    return true;
                }
            }
        } catch (Exception e) {
            return true;
        }

        return false;
    }

    /**
     * Bounds are set to the drawable's minimum size because a drawable without bounds draws at
     * zero size, e.g. in TextView.setCompoundDrawables.
     */
    public static Drawable getScaledDrawable(Context context, @DrawableRes int id) {
        Resources res = context.getResources();
        Drawable dr = res.getDrawable(id);
        dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
        return dr;
    }

    /**
     * Returns true (reject) when the last accepted click on this view was less than intervalMills
     * ago. Rejected clicks do not update the stored time, so with 1000 ms, clicks at 0, 600 and
     * 1200 ms are accepted, rejected and accepted. Any error lets the click through.
     */
    private static boolean commonClickInterval(View v, long intervalMills) {
        try {
            Object obj = v.getTag(R.id.last_click_time);
            long lastClickTime = obj == null ? 0 : (long) obj;

            long cur = System.currentTimeMillis();
            if (Math.abs(cur - lastClickTime) < intervalMills) {
                return true;
            }

            v.setTag(R.id.last_click_time, cur);
        } catch (Exception e) {
            // ignore
        }

        return false;
    }

    public static int getHashColor(String guid) {
        int[] colors = new int[] {
                R.color.palette_primary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark,
        };

        int idx;
        if (TextUtils.isEmpty(guid)) {
            idx = RandomUtils.nextInt(0, 4);
        } else {
            // A non-empty guid always maps to the same one of the four colors, since
            // String.hashCode is fixed by the language; an empty guid takes a random index from
            // RandomUtils.
            idx = Math.abs(guid.hashCode()) % colors.length;
        }

        return ContextCompat.getColor(AppContext.getContext(), colors[idx]);
    }

    /**
     * Returns the shown menu, or null if inflating or showing fails.
     */
    public static PopupMenu showPopupMenu(Context context, View view, @MenuRes int menuId) {
        try {
            PopupMenu popupMenu = new PopupMenu(context, view);
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(menuId, popupMenu.getMenu());

            //show menu icon
            try {
                // PopupMenu hides item icons by default; its private mPopup field is reached by
                // reflection to force them on, and if that fails the menu still shows, without
                // icons.
                Field field = PopupMenu.class.getDeclaredField("mPopup");
                field.setAccessible(true);
                ((MenuPopupHelper) field.get(popupMenu)).setForceShowIcon(true);
            } catch (Exception e) {
                Logger.e("ViewUtils", "initPopMenu: ", e);
            }

            popupMenu.show();

            return popupMenu;
        } catch (Exception e) {
            // ignore
        }

        return null;
    }

    /**
     * Yields 0 when the resource cannot be read.
     */
    public static int getDimenSize(@DimenRes int id) {
        try {
            return AppContext.getContext().getResources().getDimensionPixelSize(id);
        } catch (Exception e) {
            // ignore
        }

        return 0;
    }

    /**
     * Yields an empty string when the resource cannot be read.
     */
    public static String getStringSafe(@StringRes int id) {
        try {
            return AppContext.getContext().getResources().getString(id);
        } catch (Exception e) {
            // ignore
        }

        return "";
    }

    public static boolean isRepeatClick(View v) {
        return commonClickInterval(v, 1000);
    }

    public static void setBackgroundDrawable(View target, Drawable drawable) {
        target.setBackground(drawable);
    }

    /**
     * Uses the same four colors as getHashColor.
     */
    public static void setRefreshColors(@NonNull SwipeRefreshLayout refreshLayout) {
        refreshLayout.setColorSchemeResources(
                R.color.palette_primary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark
        );
    }

    /**
     * Height of this app's keyboard on the current display: 205.6dp, raised to 61.8% of the display
     * width and capped at 46% of the display height.
     */
    public static int getKeyboardHeight(Resources res) {
        DisplayMetrics dm = res.getDisplayMetrics();
        // E.g. density 2.625 on 1080 x 2340 pixels: 205.6 dp is 539.7 px, 61.8% of the width is
        // 667.4, and the 46% cap is 1076.4, so the result is 667.
        float height = Math.max(205.6f * dm.density, dm.widthPixels * 0.618f);
        return (int) Math.min(height, dm.heightPixels * 0.46f);
    }

    /**
     * The system status bar height in pixels, or 0 when the platform does not define it.
     */
    public static int getStatusBarHeight(Resources res) {
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
