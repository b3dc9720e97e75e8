package app.sticker;

import android.util.Log;

/**
 * Records caught exceptions that are not expected to happen. They go to the log with their stack
 * trace; no crash-reporting service is on the class path.
 */
public class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    public static void report(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        Log.e(TAG, "caught: " + throwable, throwable);
    }
}
