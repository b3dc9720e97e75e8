package ch;

import android.content.Context;
import android.widget.Toast;

import com.wastickerkit.keyboard.R;

import java.util.Collections;

import analytics.Analytics;

/**
 * What the user sees and what is logged when the reward ad that unlocks a download without
 * watermark pays out or is closed.
 */
public class NoWaterAdEvents {

    /** The ad paid out; count is the number of rewards earned on the page so far. */
    public static void onAdCount(Context context, Integer count) {
        Analytics.logEvent("NoWater_Ad_Reward", Collections.singletonMap("count", String.valueOf(count)));
        if (context != null) {
            Toast.makeText(context, R.string.reward_succ, Toast.LENGTH_SHORT).show();
        }
    }

    /** The ad was closed. */
    public static void onAdDismiss(Context context) {
        Analytics.logEvent("NoWater_Ad_Dismiss");
    }
}
