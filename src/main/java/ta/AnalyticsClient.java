package ta;

import android.content.Context;

import java.util.Map;

import analytics.Analytics;

/**
 * Context-taking entry points kept for older callers. The context is not needed: every event
 * goes to analytics.Analytics.
 */
public class AnalyticsClient {

    public static void logEvent(Context context, String event) {
        Analytics.logEvent(event);
    }

    public static void track(Context context, String event) {
        logEvent(context, event);
    }

    public static void logEventWithParams(Context context, String event, Map<String, String> params) {
        Analytics.logEvent(event, params);
    }

    public static void trackWithParams(Context context, String event, Map<String, String> params) {
        logEventWithParams(context, event, params);
    }
}
