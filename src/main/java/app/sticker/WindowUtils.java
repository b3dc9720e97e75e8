/*
 * Helpers for window appearance and display text. setLightStatusBar toggles one system UI flag on
 * a window's decor view, formatCount turns counts into coarse labels, and getDimenPixelSize reads
 * a dimension from AppContext's resources.
 */
package app.sticker;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import androidx.annotation.DimenRes;

import db.AppContext;

public class WindowUtils {
    public static void setLightStatusBar(Activity activity, boolean lightStatusBar){
        setLightStatusBar(activity.getWindow(), lightStatusBar);
    }

    /**
     * Sets or clears only SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which asks for dark status bar icons,
     * and leaves every other visibility bit as it was; the Activity overload just passes its
     * window.
     */
    public static void setLightStatusBar(Window window, boolean lightStatusBar){
        View decorView = window.getDecorView();

        if (lightStatusBar){
            int option = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);
        }else {
            int option = decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);
        }
    }

    /**
     * Counts below 100, negatives included, are shown exactly. Above that, the label is the lower
     * edge of an uneven bucket: 750 gives "600+", 12345 gives "10000+", and 3,000,000 gives
     * "1000000+".
     */
    public static String formatCount(long count){
        if (count < 100L){
            return String.valueOf(count);
        }else if(count < 200L){
            return "100+";
        }else if(count < 300L){
            return "200+";
        }else if(count < 400L){
            return "300+";
        }else if(count < 500L){
            return "400+";
        }else if(count < 600L){
            return "500+";
        }else if(count < 800L){
            return "600+";
        }else if(count < 1000L){
            return "800+";
        }else if(count < 2000L){
            return "1000+";
        }else if(count < 3000L){
            return "2000+";
        }else if(count < 4000L){
            return "3000+";
        }else if(count < 5000L){
            return "4000+";
        }else if(count < 6000L){
            return "5000+";
        }else if(count < 8000L){
            return "6000+";
        }else if(count < 10000L){
            return "8000+";
        }else if(count < 50000L){
            return "10000+";
        }else if(count < 100000L){
            return "50000+";
        }else if(count < 150000L){
            return "100000+";
        }else if(count < 200000L){
            return "150000+";
        }else if(count < 500000L){
            return "200000+";
        }else if(count < 1_000_000L){
            return "500000+";
        }else {
            return "1000000+";
        }
    }

    /**
     * Unlike ViewUtils.getDimenSize, nothing is caught here, so an unknown id throws
     * Resources.NotFoundException.
     */
    public static int getDimenPixelSize(@DimenRes int resId){
        return AppContext.getContext().getResources().getDimensionPixelSize(resId);
    }
}
