/*
 * Labels a past Date: under an hour the recent string, under a day hour_any with whole hours (150
 * minutes gives 2), else month and day like "Mar 5"; a null date or any failure yields an empty
 * string.
 */
package app.sticker;

import com.wastickerkit.keyboard.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import db.AppContext;

public class DateUtils {
    public static String formatTimeAgo(Date date){
        try {
            long timeDiff = System.currentTimeMillis() - date.getTime();
            if (timeDiff < 3600000L){
                return AppContext.getContext().getResources().getString(R.string.recent);
            }else if(timeDiff < 86400000L){
                return AppContext.getContext().getResources().getString(R.string.hour_any, timeDiff / 3600000L);
            }else {
                return new SimpleDateFormat("MMM d").format(date);
            }
        } catch (Exception e) { return "";}
    }
}
